// Stand-in for Baidu Search SDK's GeoCoder: reverse geocoding over the known places.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answers a reverse geocode with the address of the nearest known place (see KnownPlaces), or
 * RESULT_NOT_FOUND when no place is known, posted to the main looper as the SDK does.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // the option may be reused by the caller: the location asked is the one it holds now
        final LatLng location = option.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiInfo place = KnownPlaces.nearest(location);
                ReverseGeoCodeResult result = place == null
                        ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, location)
                        : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.address, location);
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** No answer reaches the listener after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
