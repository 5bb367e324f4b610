// Stand-in for Baidu Map SDK's CoordinateConverter: GPS (WGS-84) to BD-09.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts GPS (WGS-84) coordinates to BD-09, through the public GCJ-02 offset formula (Krasovsky ellipsoid)
 * and then the public GCJ-02 to BD-09 formula.
 */
public class CoordinateConverter {
    private static final double A = 6378245.0;                 // Krasovsky semi-major axis
    private static final double EE = 0.00669342162296594323;   // its eccentricity squared
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private CoordType from;
    private LatLng coord;

    public enum CoordType {
        GPS
    }

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /** The coordinate in BD-09; GPS is the only source type the app converts from. */
    public LatLng convert() {
        // The type given to from() is never read, so every input goes through the WGS-84 to GCJ-02
        // to BD-09 steps. The Baidu SDK's converter chooses the conversion by that type, and its
        // enum also holds COMMON for GCJ-02 input.
        return gcjToBd(wgsToGcj(coord));
    }

    private static LatLng wgsToGcj(LatLng wgs) {
        double x = wgs.longitude - 105.0, y = wgs.latitude - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = wgs.latitude / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(wgs.latitude + dLat, wgs.longitude + dLng);
    }

    private static LatLng gcjToBd(LatLng gcj) {
        double x = gcj.longitude, y = gcj.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
