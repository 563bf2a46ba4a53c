package com.daltetec.xichuangzhu.child.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltetec.xichuangzhu.child.MainActivity;
import com.daltetec.xichuangzhu.child.poetry.BaiKeAct;

public class Utils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Appends the image service's resize suffix, for example width 100 gives
     * url + "?imageView2/2/w/100". An empty url gives "".
     */
    public static String getImgUrl(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url + "?imageView2/2/w/" + width;
    }

    /**
     * Opens a shop or product page in the app's web page screen.
     */
    public static void gotoMarket(Context context, String url) {
        context.startActivity(marketIntent(context, url));
    }

    /**
     * From the launch ad: opens MainActivity with the shop page on top, and closes the splash.
     */
    public static void gotoMarketSplash(Activity activity, String url) {
        activity.startActivities(new Intent[]{new Intent(activity, MainActivity.class), marketIntent(activity, url)});
        activity.finish();
    }

    private static Intent marketIntent(Context context, String url) {
        return new Intent(context, BaiKeAct.class).putExtra("url", url);
    }
}
