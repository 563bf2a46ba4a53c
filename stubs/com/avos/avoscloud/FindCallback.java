// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a find query.
package com.avos.avoscloud;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(java.util.List<T> objects, AVException e);
}
