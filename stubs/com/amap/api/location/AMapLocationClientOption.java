// Stand-in for AMap location SDK's AMapLocationClientOption (not served by any registry): the location settings LoginActivity makes; the stand-in client only keeps them.
package com.amap.api.location;

/**
 * Unlike the AMap SDK class, which also has getters such as getInterval, this stub only stores
 * each value and never reads it back.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean onceLocation;
    private boolean needAddress;
    private boolean wifiActiveScan;
    private boolean mockEnable;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
