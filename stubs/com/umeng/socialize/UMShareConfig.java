// Stand-in for com.umeng.socialize.UMShareConfig (outside sign-in service, not rebuilt): accepts the option.
package com.umeng.socialize;

public class UMShareConfig {
    public void isNeedAuthOnGetUserInfo(boolean need) {
    }
}
