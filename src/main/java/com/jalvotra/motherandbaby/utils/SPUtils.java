package com.jalvotra.motherandbaby.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the "share_data" preferences file (such as "sp_tongzhi", the notification sound).
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    /** Reads the value of the default's type (String, Integer, Boolean, Float or Long); the default if unset. */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
