// Stand-in for Baidu Location SDK's LocationClient: positions from Android's LocationManager.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands on to Android's LocationManager (GPS provider, at the option's scan span, on the main looper) and
 * passes each position to its listeners as a BDLocation in the coordinate type asked, with the address of the
 * nearest known place (see KnownPlaces) when asked for one.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final LocationListener providerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        // With a scan span under 1000 ms the SDK locates only once; here updates keep coming with
        // that span as the minimum time, so 0 means as often as GPS reports.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                providerListener, Looper.getMainLooper());
    }

    public void stop() {
        locationManager.removeUpdates(providerListener);
    }

    private void deliver(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        // With the default gcj02 the SDK returns GCJ-02 coordinates, but this stub passes the GPS
        // fix on unconverted.
        if ("bd09ll".equals(option.coorType)) {
            position = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(position).convert();
        }
        String address = null;
        if (option.isNeedAddress) {
            PoiInfo place = KnownPlaces.nearest(position);
            address = place == null ? null : place.address;
        }
        BDLocation bdLocation = new BDLocation(position.latitude, position.longitude, address);
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
