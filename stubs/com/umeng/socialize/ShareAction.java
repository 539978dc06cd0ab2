// Stand-in for UMeng social SDK's ShareAction (not served by any registry): open() picks the first platform of the board, share() reports success to the listener (or an error when System property motherandbaby.share.fail is "true").
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /** Stands in for the share board: the first platform of the display list is picked. */
    public void open() {
        if (boardListener != null && displayList.length > 0) {
            SHARE_MEDIA picked = displayList[0];
            boardListener.onclick(new SnsPlatform(picked), picked);
        }
    }

    public void close() {
        // The stand-in board is never left on screen.
    }

    public void share() {
        if (callback == null) {
            return;
        }
        SHARE_MEDIA target = platform;
        UMShareListener listener = callback;
        listener.onStart(target);
        if ("true".equals(System.getProperty("motherandbaby.share.fail"))) {
            Throwable error = new Exception("分享失败");
            mainHandler.post(() -> listener.onError(target, error));
        } else {
            mainHandler.post(() -> listener.onResult(target));
        }
    }
}
