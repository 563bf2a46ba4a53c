// Stand-in for com.umeng.socialize.UMShareAPI (outside sign-in service, not rebuilt): a sign-in hands the listener
// a fixed device-side identity of the chosen platform (no network); its avatar is a plain placeholder image
// served by the loopback object server.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import localserver.LocalObjectServer;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * Ignored here, whereas in the library this option decides whether getPlatformInfo authorises
     * again.
     */
    public void setShareConfig(UMShareConfig config) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Both sign-in calls answer before returning, with no platform app involved, so
     * onActivityResult has nothing to do; the library answers later through it.
     */
    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 0, identity(platform));
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 2, identity(platform));
    }

    private static Map<String, String> identity(SHARE_MEDIA platform) {
        String id = "local-" + platform.name().toLowerCase();
        Map<String, String> info = new HashMap<>();
        info.put("uid", id);
        info.put("openid", id);
        info.put("unionid", id + "-union");
        info.put("name", platform.name().toLowerCase() + "用户");
        info.put("access_token", id + "-token");
        info.put("expires_in", "7200");
        info.put("iconurl", avatar(platform));
        return info;
    }

    private static String avatar(SHARE_MEDIA platform) {
        Bitmap icon = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.HSVToColor(new float[]{platform.ordinal() * 72f, 0.6f, 0.8f}));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        return LocalObjectServer.get().put("umeng/" + platform.name().toLowerCase() + ".png", out.toByteArray());
    }
}
