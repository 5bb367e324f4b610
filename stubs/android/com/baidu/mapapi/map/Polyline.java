// Stand-in for Baidu Map SDK's Polyline: a line through points, kept on the map.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    Polyline(BaiduMap map, PolylineOptions options) {
        super(map, options);
    }
}
