// Stand-in for Baidu Location SDK's LocationClientOption: how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    /** Only the GPS mode the app asks for is served here. */
    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** "bd09ll" gives BD-09; any other type gets the provider's coordinates unchanged. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between positions. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        // The flag is only stored and no direction reaches a BDLocation, whereas the SDK adds the
        // device heading when it is set.
        this.needDeviceDirect = needDeviceDirect;
    }
}
