// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of a sign-up.
package com.avos.avoscloud;

public abstract class SignUpCallback {
    public abstract void done(AVException e);
}
