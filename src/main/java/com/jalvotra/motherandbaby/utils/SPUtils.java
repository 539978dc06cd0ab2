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

    /** Reads a switch (the callers' settings are all Boolean, as their defaults are); the default if unset. */
    public static Object get(Context context, String key, Object defaultObject) {
        return prefs(context).getBoolean(key, (Boolean) defaultObject);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
