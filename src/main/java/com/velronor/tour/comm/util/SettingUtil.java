/*
 * Thin typed overloads over the default SharedPreferences of the application context. Getters
 * return defValue when the key is absent, and the type of defValue picks the overload, so 0 reads
 * an int and 0L reads a long. Each setter opens a fresh editor and calls commit(), which writes
 * synchronously on the calling thread before returning.
 */
package com.velronor.tour.comm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences配置工具类
 */
public class SettingUtil {

    private SettingUtil() {
    }

    /**
     * Using the application context means every caller reads the same preferences file, whatever
     * context it passes.
     */
    private static SharedPreferences getPref(Context context) {
        Context appContext = context.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    private static SharedPreferences.Editor getPrefEditor(Context context) {
        Context appContext = context.getApplicationContext();
        return PreferenceManager.getDefaultSharedPreferences(appContext).edit();
    }

    public static String getValue(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static int getValue(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static float getValue(Context context, String key, float defValue) {
        return getPref(context).getFloat(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    /**
     * A key stored with one type and read through another overload throws ClassCastException; for
     * example, a value written by setValue(ctx, k, 5L) and read with getValue(ctx, k, 0).
     */
    public static boolean getValue(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void setValue(Context context, String key, int value) {
        getPrefEditor(context).putInt(key, value).commit();
    }

    public static void setValue(Context context, String key, boolean value) {
        getPrefEditor(context).putBoolean(key, value).commit();
    }

    public static void setValue(Context context, String key, String value) {
        getPrefEditor(context).putString(key, value).commit();
    }

    public static void setValue(Context context, String key, float value) {
        getPrefEditor(context).putFloat(key, value).commit();
    }

    public static void setValue(Context context, String key, long value) {
        getPrefEditor(context).putLong(key, value).commit();
    }

}
