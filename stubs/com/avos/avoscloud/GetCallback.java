// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a single-object query.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
