// Stand-in for Baidu Search SDK's PoiSearch: nearby search over the known places.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.KnownPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A nearby search answers the known places (see KnownPlaces) within the radius whose name or address contains
 * the keyword, nearest first, or RESULT_NOT_FOUND when none matches, posted to the main looper as the SDK
 * does.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final LatLng centre = option.location;
        final String keyword = option.keyword;
        final int radius = option.radius;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<PoiInfo> found = new ArrayList<PoiInfo>();
                for (PoiInfo place : KnownPlaces.load()) {
                    if (KnownPlaces.distance(centre, place.location) <= radius
                            && (place.name.contains(keyword) || place.address.contains(keyword))) {
                        found.add(place);
                    }
                }
                Collections.sort(found, new Comparator<PoiInfo>() {
                    @Override
                    public int compare(PoiInfo a, PoiInfo b) {
                        return Double.compare(KnownPlaces.distance(centre, a.location),
                                KnownPlaces.distance(centre, b.location));
                    }
                });
                PoiResult result = new PoiResult(found.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND
                        : SearchResult.ERRORNO.NO_ERROR, found);
                if (listener != null) {
                    listener.onGetPoiResult(result);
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
