// Stand-in for Baidu Map SDK's BaiduMap: keeps what the app puts on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the overlays, map status, my-location data, info window and listeners the app gives it; a tap on its
 * MapView reaches the marker click listener.
 */
public class BaiduMap {
    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    /**
     * The data is only kept and nothing is drawn, whereas the SDK shows the location dot when
     * my-location is enabled.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        changed();
    }

    /** Nothing is drawn here, so the animated change lands at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.apply(status, view.getWidth(), view.getHeight());
        changed();
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
        view.showInfoWindow(null);
        changed();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        changed();
        return overlay;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Shows the window's view on the map; it replaces the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        view.showInfoWindow(window);
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        changed();
    }

    MapStatus status() {
        return status;
    }

    int width() {
        return view.getWidth();
    }

    int height() {
        return view.getHeight();
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    void changed() {
        view.requestLayout();
        view.invalidate();
    }

    /** The map has been laid out for the first time: it is loaded. */
    void onFirstLayout() {
        if (loaded) {
            return;
        }
        loaded = true;
        // The SDK calls onMapLoaded once its map has rendered; here the call comes once, posted
        // after the view's first layout.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback != null) {
                    mapLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    /** A tap at view pixel (x, y): the topmost marker whose icon (anchored at its bottom centre) holds it is clicked. */
    boolean onTap(int x, int y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            android.graphics.Point p = projection.toScreenLocation(marker.getPosition());
            int w = marker.icon.bitmap.getWidth(), h = marker.icon.bitmap.getHeight();
            if (x >= p.x - w / 2 && x <= p.x + w - w / 2 && y >= p.y - h && y <= p.y
                    && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                hit = marker;
            }
        }
        return hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit);
    }
}
