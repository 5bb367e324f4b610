// Stand-in for Baidu Map SDK's Overlay: something added to a BaiduMap, kept there until removed or cleared.
package com.baidu.mapapi.map;

public class Overlay {
    final BaiduMap map;
    final OverlayOptions options;
    private int zIndex;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.removeOverlay(this);
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        map.changed();
    }

    public int getZIndex() {
        return zIndex;
    }
}
