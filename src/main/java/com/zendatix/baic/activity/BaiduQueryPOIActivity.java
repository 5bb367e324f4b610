/*
 * Shows a map centred on the device's position and lets the user search parking lots or gas
 * stations within 5 km, then start driving directions to a chosen result in an external navigation
 * app. LocationReceiver receives a fix every two minutes and stores latitude, longitude and
 * address. On the first fix it centres the map and clicks the gas station tab, which runs
 * searchNearby. Results arrive in poiSearchListener, which draws them through PoiOverlay;
 * gasStationSelected picks the marker icon. Tapping a marker shows an info window, and tapping its
 * guide text builds a route intent from the stored position to the selected POI.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.ui_elements.ActionSheetDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.map.OverlayManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class BaiduQueryPOIActivity extends BaseActivity  implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    /**
     * Latest fix from LocationReceiver, used as the search centre and the route origin. Both stay
     * 0 until the first fix, and onReceiveLocation treats 0,0 as "no fix yet".
     */
    private double latitude, longitude;
    /**
     * Text address of the latest fix, used only as the origin name in the route intent.
     */
    private String address;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private BDLocationListener mListener;
    private ImageView gasStationIcon,parkingIcon;
    private RelativeLayout parkingLayout,gasStationLayout;
    /**
     * Created in initLocationAndSearch and released in onDestroy. Its results go to
     * poiSearchListener.
     */
    private PoiSearch mPoiSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baidu_querypoi);
        // initViews must run first: initLocationAndSearch uses baiduMap, and the location callback
        // clicks gasStationLayout.
        initViews();
        initLocationAndSearch();

    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.txt_title);
        backButton.setOnClickListener(this);
        titleView.setText("周边快查");

        gasStationIcon = (ImageView) findViewById(R.id.im_gas_station);
        parkingIcon = (ImageView) findViewById(R.id.im_parking);

        parkingLayout = (RelativeLayout) findViewById(R.id.re_parking);
        parkingLayout.setOnClickListener(this);
        gasStationLayout = (RelativeLayout) findViewById(R.id.rl_gas_station);
        gasStationLayout.setOnClickListener(this);

        mapView = (MapView) findViewById(R.id.poi_mapView);
        mapView.showZoomControls(false);//设置隐藏缩放按钮
        baiduMap = mapView.getMap();
    }

    private void initLocationAndSearch() {
        // Turns on the map's my-location layer, so setMyLocationData in LocationReceiver draws the
        // position mark.
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(getApplicationContext());
        mListener = new LocationReceiver();
        locationClient.registerLocationListener(mListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Fixes come in bd09ll coordinates and are passed unchanged into MyLocationData, LatLng
        // and the search options.
        option.setCoorType("bd09ll");
        // 120 * 1000 = 120000 ms, so a new fix arrives about every two minutes until stop() in
        // onDestroy.
        option.setScanSpan(120 * 1000);
        option.setIsNeedAddress(true); // 设置是否需要返回位置的文字描述
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.start();
        mPoiSearch = PoiSearch.newInstance();
        // The listener is set before any search can start; the first search runs only when the
        // first fix clicks the gas station tab.
        mPoiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
    }
    /**
     * Searches asynchronously around the stored fix with a 5000 m radius. Results arrive in
     * poiSearchListener, not as a return value.
     */
    private void searchNearby(int pageNum, String keyword) {
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        option.location(new LatLng(latitude,longitude));
        option.keyword(keyword);
        option.radius(5000);
        option.pageNum(pageNum);
        mPoiSearch.searchNearby(option);
    }
    /**
     * Set before each search and read later in createOverlayOptions to choose the marker icon. Its
     * value when results arrive decides the icon for the whole result set.
     */
    private boolean gasStationSelected =false;
    @Override
    public void onClick(View view) {
        // colorHome marks the selected category's icon and colorHuise the other one; the two
        // branches below swap them.
        int colorHome = getResources().getColor(R.color.colorHome);
        int colorHuise = getResources().getColor(R.color.colorHuise);
        switch (view.getId()){
            case R.id.ib_left:
                onBackPressed();
                break;
            case R.id.re_parking:
                searchNearby(1, "停车场");
                parkingIcon.setBackgroundColor(colorHome);
                gasStationIcon.setBackgroundColor(colorHuise);
                gasStationSelected = false;
                break;
            case R.id.rl_gas_station:
                searchNearby(1, "加油站");
                parkingIcon.setBackgroundColor(colorHuise);
                gasStationIcon.setBackgroundColor(colorHome);
                gasStationSelected = true;
                break;
        }
    }

    class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return;
            // Must be computed before the fields are overwritten. It is true only while both
            // stored coordinates are still 0.
            boolean firstFix = latitude == 0 && longitude == 0;
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            address = location.getAddrStr();

            // A fix that reports exactly 0,0 is replaced by fixed fallback coordinates. The stored
            // value is then never 0,0, so the next fix is not treated as a first fix again.
            if (latitude == 0 && longitude == 0) {
                latitude = 31.171613;
                longitude = 121.463996;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(latitude).longitude(longitude).build();
            baiduMap.setMyLocationData(locData);
            // Later fixes only move the location mark; the map's view and the chosen category stay.
            if (!firstFix)
                return;
            // Runs once, on the first fix, to centre the map on the device.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLng(latitude, longitude));
            baiduMap.animateMapStatus(u);
            //定位后默认选中加油站
            gasStationLayout.performClick();
        }
    }


    @Override
    protected void onPause() {
        // MapView must receive the activity's lifecycle calls; the same holds for onResume and
        // onDestroy.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // The listener is removed and location stopped before the map is destroyed, so no later
        // fix reaches baiduMap.
        locationClient.unRegisterLocationListener(mListener); // 注销掉监听
        locationClient.stop(); // 关闭定位请求
        mapView.onDestroy();
        mPoiSearch.destroy();
        super.onDestroy();
    }

    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // A null result or "not found" shows a toast and keeps the current markers. Any other
            // error than NO_ERROR falls through and is ignored.
            if (result == null
                    || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                showToast("附近未找到结果");
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Removes the previous category's markers and any open info window before the new
                // overlay is drawn.
                baiduMap.clear();
                PoiOverlay overlay = new PoiOverlay(baiduMap);
                // Marker taps on the map now go to this overlay's onMarkerClick.
                baiduMap.setOnMarkerClickListener(overlay);
                // The result must be set before addOverlays, because createOverlayOptions reads
                // poiResult.
                overlay.setPoiResult(result);
                overlay.addOverlays();
                overlay.zoomToFit();

            }

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult result) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult result) {

        }
    };

    /**
     * Draws the markers of one PoiResult and handles taps on them. A new instance is made for
     * every successful search.
     */
    class PoiOverlay extends OverlayManager {

        private PoiResult poiResult;

        public void setPoiResult(PoiResult result) {
            poiResult = result;
        }

        public PoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onMarkerClick(Marker marker) {
            showInfoWindow(marker);
            return true;
        }

        InfoWindow mInfoWindow;
        /**
         * The POI behind the last tapped marker; the route actions in detailClickListener read its
         * location and address.
         */
        PoiInfo selectedPoi;

        public boolean showInfoWindow(Marker marker) {
            // The marker's z-index is its position in getAllPoi, set in createOverlayOptions. For
            // example, the third POI gets z-index 2, and a tap on it reads get(2).
            selectedPoi = poiResult.getAllPoi().get(
                    marker.getZIndex());
            LayoutInflater layoutInflater = LayoutInflater
                    .from(getApplicationContext());
            View tipView = layoutInflater.inflate(R.layout.item_poi_query,
                    null);

            TextView title = (TextView) tipView.findViewById(R.id.tv_title);
            TextView guide = (TextView) tipView.findViewById(R.id.tv_click);

            guide.setOnClickListener(detailClickListener);

            title.setText(selectedPoi.name);
            // 生成一个InfoWindow，用于点击标记物时显示InfoWindow
            Point pt = baiduMap.getProjection().toScreenLocation(marker.getPosition());
            // Moves the anchor 160 screen pixels up from the marker before converting back to a
            // LatLng, so the window appears above the marker icon.
            pt.y-=160;
            final LatLng latLng = baiduMap.getProjection().fromScreenLocation(pt);
            mInfoWindow = new InfoWindow(tipView, latLng, 0);

            // Only pans to the marker without changing zoom, so the 160-pixel offset computed
            // above still holds after recentring.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(marker.getPosition());
            baiduMap.setMapStatus(u);
            baiduMap.showInfoWindow(mInfoWindow);
            return true;
        }


        @Override
        public List<OverlayOptions> createOverlayOptions() {
            List<OverlayOptions> options = new ArrayList<OverlayOptions>();
            List<PoiInfo> allInfoList = poiResult.getAllPoi();
            OverlayOptions option = null;
            BitmapDescriptor bitMap_gasStation= BitmapDescriptorFactory
                    .fromResource(R.drawable.poi_gas_station_mark);
            BitmapDescriptor bitMap_parking= BitmapDescriptorFactory
                    .fromResource(R.drawable.poi_parking_mark);

            // Each marker is added to the map here with z-index i, which showInfoWindow uses to
            // find its POI. The same options are also returned in the list.
            for (int i = 0; i < allInfoList.size(); i++) {
                if(gasStationSelected)
                    option = new MarkerOptions().position(allInfoList.get(i).location).icon(bitMap_gasStation);
                else
                    option = new MarkerOptions().position(allInfoList.get(i).location).icon(bitMap_parking);
                options.add(option);
                baiduMap.addOverlay(option).setZIndex(i);
            }
            return options;
        }

        @Override
        public boolean onPolylineClick(Polyline polyline) {
            return false;
        }

        /**
         * Shared by both sheet actions and replaced each time one of them runs.
         */
        Intent intent = new Intent();
        View.OnClickListener detailClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers a choice of two navigation apps. Each item does nothing when its package
                // is not installed.
                new ActionSheetDialog(BaiduQueryPOIActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Back,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        //如果安装百度地图App，使用Schema唤起
                                        if (AppUtils.isPackageInstalled(SDApplication.getAppContext(), "com.baidu.BaiduMap")) {
                                            try {
                                                // The origin is the activity's latest fix and
                                                // address, and the destination is the selected POI,
                                                // in driving mode. parseUri turns this intent: URI
                                                // into an Intent carrying the bdapp scheme and the
                                                // app's package.
                                                intent = Intent.parseUri("intent://map/direction?" +
                                                        "origin=latlng:"
                                                        + BaiduQueryPOIActivity.this.latitude + "," + BaiduQueryPOIActivity.this.longitude
                                                        + "|name:" + BaiduQueryPOIActivity.this.address
                                                        + "&destination=latlng:"
                                                        + selectedPoi.location.latitude +","+ selectedPoi.location.longitude
                                                        + "|name:" + selectedPoi.address +
                                                        "&mode=driving&" +
                                                        "src=Name|AppName#Intent;"+
                                                        "scheme=bdapp;package=com.baidu.BaiduMap;end", 0);
                                                startActivity(intent);

                                            } catch (URISyntaxException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }).addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Back,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Leaves the start coordinates empty (slat= and slon=) and sends
                                // only the selected POI as the destination.
                                if (AppUtils.isPackageInstalled(SDApplication.getAppContext(), "com.autonavi.minimap")) {
                                    intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("androidamap://route"+
                                            "?sourceApplication=softname"+
                                            "&slat=&slon="+
                                            "&dlat="+selectedPoi.location.latitude+"&dlon="+selectedPoi.location.longitude+
                                            "&dname="+selectedPoi.address+
                                            "&dev=0&m=0&t=2"));
                                    startActivity(intent);
                                }
                            }
                        }).show();
            }
        };
    }

}
