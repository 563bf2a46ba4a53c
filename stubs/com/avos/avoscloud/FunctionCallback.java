// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a cloud function call.
package com.avos.avoscloud;

public abstract class FunctionCallback<T> {
    public abstract void done(T result, AVException e);
}
