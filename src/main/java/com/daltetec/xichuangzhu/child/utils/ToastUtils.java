/*
 * Shows short or long toasts without the caller passing a Context.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts on the Application context that init receives at start-up.
 */
public class ToastUtils {
    /**
     * init must run before either show method.
     */
    private static Context context;

    public static void init(Context context) {
        // Keeping the application context lets this static field outlive any activity without
        // holding on to it.
        ToastUtils.context = context.getApplicationContext();
    }

    public static void shortShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void longShowToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
