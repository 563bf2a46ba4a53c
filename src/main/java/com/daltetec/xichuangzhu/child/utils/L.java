/*
 * Wraps android.util.Log so that every message goes out under the single tag ldb, and only while
 * isDebug is true. Each call swallows any OutOfMemoryError raised while logging.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.util.Log;

public class L {
    private static final String TAG = "ldb";

    /**
     * Public and mutable: setting it to false at runtime silences all eight methods at once.
     */
    public static boolean isDebug = true;// 是否需要打印日志

    /**
     * Throwing here stops instantiation, even through reflection.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // 下面四个是默认tag的函数
    public static void i(String msg) {
        // The flag is checked before the try, so a disabled logger does no work beyond that check.
        if (isDebug)
            try {
                Log.i(TAG, msg);
            }catch(OutOfMemoryError error) {
            }
    }

    public static void d(String msg) {
        if (isDebug)
            try {
                Log.d(TAG, msg);
            } catch(OutOfMemoryError error) {
            }
    }

    public static void e(String msg) {
        if (isDebug)
            try {
                Log.e(TAG, msg);
            }catch(OutOfMemoryError error) {
            }
    }

    public static void v(String msg) {
        if (isDebug)
            try {
                Log.v(TAG, msg);
            } catch(OutOfMemoryError error) {
            }
    }

    // 下面是带tag参数的函数，tag参数不使用，仍用默认tag
    public static void i(String tag, String msg) {
        if (isDebug)
            try {
                Log.i(TAG, msg);
            } catch(OutOfMemoryError error) {
            }
    }

    public static void d(String tag, String msg) {
        if (isDebug)
            try {
                Log.d(TAG, msg);
            } catch(OutOfMemoryError error) {
            }
    }

    public static void e(String tag, String msg) {
        if (isDebug)
            try {
                Log.e(TAG, msg);
            } catch(OutOfMemoryError error) {
            }
    }

    public static void v(String tag, String msg) {
        if (isDebug)
            try {
                Log.v(TAG, msg);
            }catch(OutOfMemoryError error) {
            }
    }

}
