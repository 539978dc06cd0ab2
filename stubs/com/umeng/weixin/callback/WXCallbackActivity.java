// Stand-in for UMeng's WeChat WXCallbackActivity (not served by any registry): the activity WeChat would call back; here a plain Activity.
package com.umeng.weixin.callback;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
