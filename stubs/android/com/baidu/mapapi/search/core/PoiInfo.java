// Stand-in for Baidu Search SDK's PoiInfo: a place with its name, address and BD-09 location.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
