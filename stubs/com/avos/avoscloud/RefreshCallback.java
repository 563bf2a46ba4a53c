// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a refresh.
package com.avos.avoscloud;

public abstract class RefreshCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
