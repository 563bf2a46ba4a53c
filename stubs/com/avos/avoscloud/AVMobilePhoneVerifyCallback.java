// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of an SMS code check.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
