// Stand-in for Baidu Map SDK's Projection: a linear mapping between lat/lng and view pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * A linear mapping between lat/lng and the map view's pixels, centred on the map status target, 256 * 2^zoom
 * pixels per 360 degrees on both axes.
 */
public final class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    /**
     * Latitude is spaced evenly here, unlike the SDK's Mercator projection, which stretches it
     * away from the equator.
     */
    private double pixelsPerDegree() {
        return 256 * Math.pow(2, map.status().zoom) / 360;
    }

    public Point toScreenLocation(LatLng position) {
        LatLng centre = map.status().target;
        double scale = pixelsPerDegree();
        return new Point((int) Math.round(map.width() / 2.0 + (position.longitude - centre.longitude) * scale),
                (int) Math.round(map.height() / 2.0 - (position.latitude - centre.latitude) * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        LatLng centre = map.status().target;
        double scale = pixelsPerDegree();
        return new LatLng(centre.latitude - (point.y - map.height() / 2.0) / scale,
                centre.longitude + (point.x - map.width() / 2.0) / scale);
    }
}
