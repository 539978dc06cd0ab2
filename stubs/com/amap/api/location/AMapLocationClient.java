// Stand-in for AMap location SDK's AMapLocationClient (not served by any registry): startLocation delivers, on the main thread, the position set in System properties motherandbaby.location.lat/.lon, else error code 12.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable deliver = this::deliver;
    private AMapLocationClientOption option;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** One result per start (the app asks for a single fix). */
    public void startLocation() {
        mainHandler.removeCallbacks(deliver);
        mainHandler.post(deliver);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(deliver);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver() {
        if (listener == null) {
            return;
        }
        String lat = System.getProperty("motherandbaby.location.lat");
        String lon = System.getProperty("motherandbaby.location.lon");
        AMapLocation location;
        if (lat == null || lon == null) {
            location = new AMapLocation(12, "未设置定位位置", 0, 0, 0);
        } else {
            location = new AMapLocation(0, "success", Double.parseDouble(lat), Double.parseDouble(lon), 1);
        }
        listener.onLocationChanged(location);
    }
}
