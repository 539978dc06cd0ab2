// Stand-in for UMeng social SDK's UMShareAPI (not served by any registry): QQ/WeChat sign-in answering with the identity set in System properties motherandbaby.auth.<PLATFORM>.uid/.name/.iconurl.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String prefix = "motherandbaby.auth." + platform.name() + ".";
        String uid = System.getProperty(prefix + "uid");
        // When no uid is set for the platform, this stub calls onError at once; UMeng's
        // getPlatformInfo instead sends the user to the platform's app or page to sign in, and
        // reports back only once that sign-in ends.
        if (uid == null || uid.isEmpty()) {
            Exception error = new Exception("未设置" + displayName(platform) + "登录身份");
            mainHandler.post(() -> listener.onError(platform, 0, error));
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("name", System.getProperty(prefix + "name", ""));
        data.put("iconurl", System.getProperty(prefix + "iconurl", ""));
        mainHandler.post(() -> {
            authorized.add(platform);
            listener.onComplete(platform, 0, data);
        });
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        listener.onStart(platform);
        mainHandler.post(() -> listener.onComplete(platform, 1, new HashMap<>()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No platform app answers through activity results in the stand-in.
    }

    private static String displayName(SHARE_MEDIA platform) {
        return platform == SHARE_MEDIA.WEIXIN ? "微信" : platform.name();
    }
}
