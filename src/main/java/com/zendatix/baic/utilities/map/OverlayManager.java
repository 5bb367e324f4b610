/*
 * Base for a set of overlays on a Baidu map. A subclass supplies OverlayOptions, and addOverlays
 * replaces whatever this manager added before with fresh overlays built from them. The Overlay
 * handles the map returns are kept, so clearOverlays removes exactly those and zoomToFit frames
 * the markers among them. addOverlays, clearOverlays and zoomToFit each return at once when the
 * map is null. Marker and polyline click handling is left to subclasses through the two listener
 * interfaces.
 */
package com.zendatix.baic.utilities.map;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener{

    BaiduMap map = null;
    /**
     * Options staged for the current addOverlays call; emptied by every clear.
     */
    private List< OverlayOptions > pendingOptions = null;
    /**
     * Handles the map returned for everything this manager added; removal works only through this
     * list.
     */
    List< Overlay > overlays = null;

    /**
     * 构造函数
     * @param map 该OverlayManager所管理的地图
     */
    public OverlayManager( BaiduMap map ) {
        this.map = map;
        if( pendingOptions == null ) {
            pendingOptions = new ArrayList<>();
        }
        if( overlays == null ) {
            overlays = new ArrayList<>();
        }
    }

    /**
     * 覆写此方法以设置覆盖物，返回 OverlayOption 类型 List
     * @return 希望加载的 OverlayOption 列表
     */
    public abstract List< OverlayOptions > createOverlayOptions();

    /**
     * 将所有Overlay 添加到地图上
     */
    public final void addOverlays(  ) {
        if( map == null ) {
            return;
        }
        clearOverlays();
        // createOverlayOptions is called twice: the first result is only tested for null, and the
        // second is the list added. It therefore has to return the same content on each call.
        if( createOverlayOptions() != null ) {
            pendingOptions.addAll( createOverlayOptions() );
        }
        for( OverlayOptions option : pendingOptions ) {
            overlays.add( map.addOverlay( option ) );
        }
    }

    /**
     * 将地图上所有覆盖物移除
     */
    public final void clearOverlays( ) {
        if( map == null ) {
            return;
        }
        for( Overlay overlay : overlays ) {
            overlay.remove();
        }
        pendingOptions.clear();
        overlays.clear();
    }

    /**
     * 缩放地图，使所有 Overlay都在合适的视野内
     * 注： 该方法只对 Marker类型的Overlay 有效
     */
    public void zoomToFit(  ) {
        if( map == null ) {
            return;
        }
        if( overlays.size() > 0 ) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for( Overlay overlay : overlays ) {
                if( overlay instanceof Marker ) {
                    builder.include( ( ( Marker ) overlay ).getPosition() );
                }
            }
            // Only Marker positions enter the bounds; polylines and other overlays do not affect
            // the view.
            map.setMapStatus( MapStatusUpdateFactory.newLatLngBounds( builder.build(  ) ) );
        }
    }
}
