/*
 * Keeps arbitrary objects in one private preferences file. save Java-serializes an object,
 * Base64-encodes the bytes and stores the text under a key; get decodes and deserializes it back;
 * remove deletes the key. Errors are printed or swallowed, not thrown, so a failed get comes back
 * as null.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferenceUtils {
    /**
     * The one preferences file that all three methods use. The public constants below are key
     * names for entries in it.
     */
    private static String mSharedPrefsName = "ObjSharedPrefs";
    public static final String ADVER_MODEL="ADVER_MODEL";
    public static String KEY_SETTING_FONT_STYLE="KEY_SETTING_FONT_STYLE";
    public static String Key_MSG_READ_DATE="Key_MSG_READ_DATE";
    public static String KEY_TRADITIONAL_KEY="KEY_TRADITIONAL_KEY";

    public static void save(Context context, Object object,String key) {
        if (context == null)
            return;
        SharedPreferences sp = context.getSharedPreferences(mSharedPrefsName,
                Context.MODE_PRIVATE);
        if (sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream baos = null;
        try {
            // 3000 is only the starting buffer size; the stream grows as larger objects are
            // written.
            baos = new ByteArrayOutputStream(3000);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // The object and everything it references must be Serializable. The IOException raised
            // otherwise is printed here rather than passed to the caller.
            oos.writeObject(object);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Base64 text is roughly a third larger than the bytes. An OutOfMemoryError while encoding
        // a large object is swallowed, and nothing is written.
        try {

            editor.putString(key,
                    new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            // commit writes to disk synchronously on the calling thread, and its boolean result is
            // ignored.
            editor.commit();
        } catch (OutOfMemoryError e) {
        }
    }


    public static Object get(Context context, String key) {
        if (context == null)
            return null;
        SharedPreferences sp = context.getSharedPreferences(mSharedPrefsName,
                Context.MODE_PRIVATE);
        // An empty file short-circuits to null before any key lookup.
        if (sp == null || sp.getAll().size() == 0)
            return null;
        Object object = null;
        // A missing key yields an empty string, so decoding is skipped and null is returned.
        String data = sp.getString(key, "");
        if (data != null && data.length() > 0) {
            byte[] stringToBytes = Base64.decode(data.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(stringToBytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Callers must cast the result. A ClassNotFoundException or a corrupt stream is
                // printed and null is returned.
                object =  ois.readObject();
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Deletes one entry. apply writes asynchronously, so the call returns before the file changes.
     */
    public static void remove(Context context,String key) {
        SharedPreferences preferences = context.getSharedPreferences(
                mSharedPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
