// Helper of the Baidu search/location stand-ins (not an SDK class): the places they know.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The places the search and location stand-ins know, read from the classpath resource /baidu-places.json, an array of {name, address,
 * latitude, longitude} in BD-09 that ships beside these stand-ins (stubs/android/com/baidu); no resource means no places.
 */
public final class KnownPlaces {
    private static final double EARTH_RADIUS_M = 6371000.0;

    private KnownPlaces() {
    }

    public static List<PoiInfo> load() {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        InputStream in = KnownPlaces.class.getResourceAsStream("/baidu-places.json");
        if (in == null) {
            return places;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            JSONArray array = new JSONArray(bytes.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PoiInfo place = new PoiInfo();
                place.name = item.getString("name");
                place.address = item.getString("address");
                place.location = new LatLng(item.getDouble("latitude"), item.getDouble("longitude"));
                places.add(place);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("bad /baidu-places.json", e);
        }
        return places;
    }

    /** The known place nearest to location, or null when none is known. */
    public static PoiInfo nearest(LatLng location) {
        PoiInfo nearest = null;
        for (PoiInfo place : load()) {
            if (nearest == null || distance(location, place.location) < distance(location, nearest.location)) {
                nearest = place;
            }
        }
        return nearest;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
