// Stand-in for Baidu Location SDK's BDLocation: a position in the coordinate type asked, with its address.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address asked for with setIsNeedAddress(true), else null. */
    public String getAddrStr() {
        return addrStr;
    }
}
