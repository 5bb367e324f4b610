// Stand-in for Baidu Location SDK's BDLocationListener: receives the LocationClient's positions.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
