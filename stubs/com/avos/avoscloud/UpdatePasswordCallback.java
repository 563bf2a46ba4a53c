// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a password change.
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
