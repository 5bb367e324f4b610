// Stand-in for Baidu Map SDK's MapStatusUpdate: a change of centre, zoom or visible bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 4f, MAX_ZOOM = 21f;

    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after this update, on a map view of the given size showing current. */
    MapStatus apply(MapStatus current, int width, int height) {
        if (bounds != null) {
            LatLng centre = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
            float zoom = current.zoom;
            if (width > 0 && height > 0) {
                // the largest zoom at which the whole box fits the view
                double pixelsPerDegree = Math.min(width / Math.max(spanLng, 1e-9), height / Math.max(spanLat, 1e-9));
                zoom = (float) (Math.log(pixelsPerDegree * 360 / 256) / Math.log(2));
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            }
            return new MapStatus(centre, zoom);
        }
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, status.zoom)));
    }
}
