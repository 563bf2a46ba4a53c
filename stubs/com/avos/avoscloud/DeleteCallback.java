// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a delete.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
