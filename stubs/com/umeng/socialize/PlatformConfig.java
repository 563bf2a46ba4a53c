// Stand-in for com.umeng.socialize.PlatformConfig (outside sharing/sign-in service, not rebuilt): accepts the
// platform keys; the stand-in needs none.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String secret) {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String key) {
    }

    public static void setWXFileProvider(String authority) {
    }

    public static void setQQFileProvider(String authority) {
    }
}
