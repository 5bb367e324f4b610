// Stand-in for Baidu Map SDK's Marker: an icon at a position on the map, with a title and rotation.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final BitmapDescriptor icon;
    private LatLng position;
    private String title;
    private float rotate;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        this.icon = options.icon;
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        map.changed();
    }
}
