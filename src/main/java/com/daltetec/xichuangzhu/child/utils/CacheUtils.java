/*
 * Stores Java-serialized objects in app-private files, using the name as both cache key and file
 * name, with the class constants as keys. saveObject deletes any old file before writing.
 * readObject returns null when the context is null, the file is missing or reading fails.
 * isReadDataCache reports whether a full read produces a non-null object.
 */
package com.daltetec.xichuangzhu.child.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    public static final String CHANNEL_SUBSC = "CHANNEL_SUBSC";
    public static final String CHSNNEL_UNSUBSC = "CHSNNEL_UNSUBSC";
    public static final String SELECT_CHANNEL_SUBSC = "SELECT_CHANNEL_SUBSC";//选择的主题
    public static final String SELECT_CHSNNEL_UNSUBSC = "SELECT_CHSNNEL_UNSUBSC";

    public static final String QUOTE_THEME_SUBSC = "QUOTE_THEME_SUBSC";//选择的主题
    public static final String QUOTE_AUTHOR_SUBSC = "QUOTE_AUTHOR_SUBSC";

    public static boolean saveObject(Context context, String name,
                                     Object ser) {
        if (context == null) {
            return false;
        }
        deleteCache(context, name);
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(name, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // Set only after writeObject and flush both return; a later close failure does not
            // change it.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            // If opening failed, the streams are still null and close throws NullPointerException,
            // which these empty catches absorb along with ordinary close errors.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }


    public static Object readObject(Context context, String name) {
        if (context == null) {
            return null;
        }
        if (!isExistDataCache(context, name))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(name);
            ois = new ObjectInputStream(fis);

            return ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(name);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }


    /**
     * This deserializes the whole object just to test it, so it costs as much as a full readObject
     * call.
     */
    public static boolean isReadDataCache(Context context, String name) {
        return readObject(context, name) != null;
    }

    public static boolean isExistDataCache(Context context, String name) {
        if (context == null) {
            return false;
        }
        File data = context.getFileStreamPath(name);
        return data.exists();
    }

    public static void deleteCache(Context context, String name) {
        if (isExistDataCache(context, name))
            context.deleteFile(name);
    }

}
