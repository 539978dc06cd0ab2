package com.jalvotra.motherandbaby.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

//需要将此类的包放在你的工程下的wxapi目录下面,否则微信回调不了这个类
public class WXEntryActivity extends WXCallbackActivity {
}
