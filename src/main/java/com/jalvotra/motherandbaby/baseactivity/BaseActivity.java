/*
 * Common base of the app's activities; it adds nothing to FragmentActivity.
 */
package com.jalvotra.motherandbaby.baseactivity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
