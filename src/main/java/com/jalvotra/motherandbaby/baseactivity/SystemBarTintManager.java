/*
 * Colours the status bar of one activity's window, but only after setStatusBarTintEnabled(true); a
 * colour set while tinting is off is dropped, not remembered.
 */
package com.jalvotra.motherandbaby.baseactivity;

import android.app.Activity;
import android.view.Window;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {
    private final Window window;
    private boolean enabled;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStatusBarTintColor(int color) {
        if (enabled) {
            window.setStatusBarColor(color);
        }
    }
}
