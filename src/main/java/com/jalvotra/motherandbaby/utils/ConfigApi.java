/*
 * Keeps one search-history string in the private "config" preferences file, written by putSearch
 * and read back by getSearchHistory.
 */
package com.jalvotra.motherandbaby.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigApi {
    public static boolean putSearch(Context context, String flag) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Each call replaces the whole stored string, and commit writes synchronously and returns
        // whether it succeeded.
        return sp.edit().putString("sp_search_history", flag).commit();
    }

    public static String getSearchHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return sp.getString("sp_search_history", "");
    }
}
