// Stand-in for com.youzan.androidsdk.YouzanSDK (an outside shop service, not rebuilt): lets init and logout run.
package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

public class YouzanSDK {
    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
    }

    public static void userLogout(Context context) {
    }
}
