// Stand-in for UMeng social SDK's Log (not served by any registry): passes on to android.util.Log.
package com.umeng.socialize.utils;

public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }
}
