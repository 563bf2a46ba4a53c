// Replacement of LeanCloud's Android SDK (com.avos.avoscloud) over an in-process store: AVOSCloud. initialize starts
// a fresh, empty store and logs the user out. The SMS gateway is a device-side service that isn't rebuilt: the code
// sent to a number is kept here and written to the log, and verification accepts exactly that code; a number may
// ask again only after 60 s (error 601).
package com.avos.avoscloud;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AVOSCloud {
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Long> sentAt = new HashMap<>();

    public static void initialize(Context context, String appId, String appKey) {
        Backend.reset();
        AVUser.current = null;
        codes.clear();
        sentAt.clear();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }

    public static void requestSMSCodeInBackground(String phone, RequestMobileCodeCallback cb) {
        requestSMSCodeInBackground(phone, null, null, 10, cb);
    }

    public static void requestSMSCodeInBackground(final String phone, String appName, String operation, int ttlMinutes,
                                                  final RequestMobileCodeCallback cb) {
        AVObject.bg(() -> {
            long now = SystemClock.elapsedRealtime();
            Long last = sentAt.get(phone);
            if (last != null && now - last < 60000) throw new AVException(601, "Can't send sms code too frequently.");
            String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
            codes.put(phone, code);
            sentAt.put(phone, now);
            Log.i("AVOSCloud", "SMS code for " + phone + ": " + code);
            return null;
        }, (r, e) -> cb.done(e));
    }

    public static void verifySMSCodeInBackground(final String code, final String phone, final AVMobilePhoneVerifyCallback cb) {
        AVObject.bg(() -> {
            if (code == null || !code.equals(codes.get(phone))) throw new AVException(603, "Invalid SMS code.");
            return null;
        }, (r, e) -> cb.done(e));
    }

    /** The number that code was sent to; the code is used up. */
    static String phoneOf(String code) throws AVException {
        for (Map.Entry<String, String> e : codes.entrySet())
            if (e.getValue().equals(code)) {
                codes.remove(e.getKey());
                return e.getKey();
            }
        throw new AVException(603, "Invalid SMS code.");
    }
}
