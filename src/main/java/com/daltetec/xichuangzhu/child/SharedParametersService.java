package com.daltetec.xichuangzhu.child;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers over the default SharedPreferences. Every save uses a synchronous commit and
 * ignores its result.
 */
public class SharedParametersService {



    public static String POETRY_TEXT_SIZE="POETRY_TEXT_SIZE";
    public static String KEY_COMMENT_DRAFT="KEY_COMMENT_DRAFT";

    /**
     * 隐私对话框只弹一次
     */
    public static final String PRIVACY_SURE="PRIVACY_SHOW";
    public static final String Key_All_Selected="Key_All_Selected";




    /**
     * Missing keys read as 0, "" or false, so an absent key cannot be told apart from a stored
     * default.
     */
    public static int getIntValue(Context mContext,String key) {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getInt(key, 0);
    }

    public static void saveIntValue(Context mContext, String key,int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static String getStringValue(Context mContext,String key) {
    	return PreferenceManager.getDefaultSharedPreferences(mContext).getString(key, "");
    }
      
    public static void saveStringValue(Context mContext, String key,String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(key, value);
        editor.commit();
    }
    
    public static boolean getBooleanValue(Context mContext,String key) {
    	return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(key, false);
    }
      
    public static void saveBooleanValue(Context mContext, String key,boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
    public static void removeKey(Context mContext,String key){
        SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(key);
        editor.commit();
    }
    

}
