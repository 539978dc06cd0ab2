// Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads an image (http(s) URL or local file) on a worker thread, decodes it and sets it on the view on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.ServerUrl;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "BitmapUtils");
        t.setDaemon(true);
        return t;
    });

    /** The uri each view last asked for (main thread only), so a recycled list row keeps only its newest image. */
    private static final Map<View, String> PENDING = new WeakHashMap<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        if (container == null) {
            return;
        }
        Drawable loading = config == null ? null : config.getLoadingDrawable();
        Drawable failed = config == null ? null : config.getLoadFailedDrawable();
        PENDING.put(container, uri == null ? "" : uri);
        if (uri == null || uri.isEmpty()) {
            setDrawable(container, failed);
            return;
        }
        setDrawable(container, loading);
        // No memory or disk cache is kept here: unlike xUtils, every display call downloads or
        // reads the image again and decodes it at full size.
        WORKERS.execute(() -> {
            Bitmap bitmap = load(uri);
            mainHandler.post(() -> {
                if (!uri.equals(PENDING.get(container))) {
                    return;
                }
                PENDING.remove(container);
                if (bitmap == null) {
                    setDrawable(container, failed);
                } else if (container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                } else {
                    container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }
            });
        });
    }

    private static Bitmap load(String uri) {
        String lower = uri.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        try {
            // Unlike xUtils, http(s) URLs first go through ServerUrl.rewrite, so the
            // motherandbaby.server property can send image requests to another origin.
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerUrl.rewrite(uri)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            try {
                if (conn.getResponseCode() / 100 != 2) {
                    return null;
                }
                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtils.e("image load failed: " + uri + " " + e);
            return null;
        }
    }

    private static void setDrawable(View view, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
