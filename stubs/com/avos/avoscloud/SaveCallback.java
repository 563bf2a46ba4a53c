// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a save.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
