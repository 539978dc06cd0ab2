// Stand-in for xUtils 2's LogUtils (not served by any registry): logs through android.util.Log with a fixed tag.
package com.lidroid.xutils.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "xUtils";

    private LogUtils() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
