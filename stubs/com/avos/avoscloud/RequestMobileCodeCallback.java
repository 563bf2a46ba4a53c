// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: callback of an SMS code request.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
