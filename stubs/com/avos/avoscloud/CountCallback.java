// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a count query.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
