// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a log-in.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
