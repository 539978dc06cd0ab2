// Stand-in for UMeng social SDK's SocializeUtils (not served by any registry): shows / closes a dialog when there is one to show / close.
package com.umeng.socialize.utils;

import android.app.Dialog;

public final class SocializeUtils {

    private SocializeUtils() {
    }

    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
