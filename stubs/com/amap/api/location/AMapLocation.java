// Stand-in for AMap location SDK's AMapLocation (not served by any registry): a location result, or an error code with its text.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String errorInfo;
    private final double latitude;
    private final double longitude;
    private final int locationType;

    public AMapLocation(int errorCode, String errorInfo, double latitude, double longitude, int locationType) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationType = locationType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocationType() {
        return locationType;
    }
}
