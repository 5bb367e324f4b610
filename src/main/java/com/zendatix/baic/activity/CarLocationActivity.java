/*
 * Shows the car's last reported position on a Baidu map, together with its street address.
 * loadCarLocation requests the GPS coordinates and converts them into map coordinates. It then
 * starts an asynchronous reverse geocode and draws the marker; the geocode answer arrives in
 * onGetReverseGeoCodeResult, which writes the address text. The refresh icon reruns the same
 * request, and each run replaces the previous marker. The map view is driven by the activity
 * lifecycle, and the geocoder lives from onCreate to onDestroy.
 */
package com.zendatix.baic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.OnlyCarLocationRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.CarPositionRequest;
import com.zendatix.baic.utilities.AppUtils;

public class CarLocationActivity extends BaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener {
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView addressText;
    /**
     * Holds the single marker currently on the map, so that showMarker can remove it before adding
     * the next one.
     */
    private Marker marker;
    private GeoCoder geoCoder = null;
    private ImageButton backButton;
    private ImageView refreshImage;
    private final String TAG = CarLocationActivity.class.getSimpleName();
    /**
     * Raw GPS values from the last successful response, before conversion to map coordinates.
     */
    private double longitude, latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_location);
        initViews();
        initGeoCoder();
    }

    @Override
    protected void onPause() {
        // MapView has to receive the activity's pause and resume calls to manage its own
        // rendering.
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
        // activity 销毁时同时销毁地图控件
        mapView.onDestroy();
        // geoCoder is never null here, because initGeoCoder runs in onCreate.
        geoCoder.destroy();
        super.onDestroy();
    }

    private void initViews() {
        addressText = (TextView) findViewById(R.id.efence_address);
        mapView = (MapView) findViewById(R.id.efence_mapView);
        baiduMap = mapView.getMap();
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        refreshImage = (ImageView) findViewById(R.id.image_refresh);
        refreshImage.setOnClickListener(this);
    }

    /**
     * The listener is registered before the first request, so the reverse geocode started by
     * loadCarLocation has a receiver.
     */
    private void initGeoCoder() {
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        loadCarLocation();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.image_refresh:
                loadCarLocation();
                break;
        }

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed lookup returns early and leaves the previously shown address in place.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        addressText.setText(result.getAddress());
    }

    /**
     * Removes the old marker, adds a new one with a grow animation at the point, and animates the
     * map centre to that point at zoom level 16.
     */
    void showMarker(LatLng point) {
        if (marker != null) {
            marker.remove();
        }

        BitmapDescriptor currentMarker = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        MarkerOptions cmarkerOptions = new MarkerOptions().position(point).icon(currentMarker);
        cmarkerOptions.animateType(MarkerOptions.MarkerAnimateType.grow);
        marker = (Marker) (baiduMap.addOverlay(cmarkerOptions));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(16.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void loadCarLocation() {
        OnlyCarLocationRequestModel requestModel = new OnlyCarLocationRequestModel();
        // The position request carries only the app id.
        requestModel.setAppId(UserModel.getInstance().getmAppId());

        CarPositionRequest request = new CarPositionRequest(requestModel);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {

                        boolean suc = request.getResponseJson().getBoolean("success");
                        if (!suc) {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                        } else {

                            longitude = request.getResponseJson().getDouble("gpsLongitude");
                            latitude = request.getResponseJson().getDouble("gpsLatitude");
                            // Converts the raw GPS position into the coordinate system of the map,
                            // so the marker lines up with the map tiles. Note that LatLng takes
                            // latitude first.
                            CoordinateConverter converter= new CoordinateConverter();
                            converter.from(CoordinateConverter.CoordType.GPS);
                            converter.coord(new LatLng(latitude, longitude));
                            LatLng desLatLng = converter.convert();
                            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
                            reverseGeoCodeOption.location(desLatLng);
                            // The reverse geocode is asynchronous. The marker is drawn straight
                            // away, and the address text changes later when the result arrives.
                            geoCoder.reverseGeoCode(reverseGeoCodeOption);
                            showMarker(desLatLng);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Failures are handled by error code. 701 (no device bound) shows a dialog
                    // whose second listener opens CodeScanActivity. 702 and 703 show the server's
                    // description, with listeners that have empty bodies. Any other code shows the
                    // generic error alert.
                    switch (request.getErrorCode()) {
                        case 701:
                            showConfirmDialog("提示", "您还没有绑定任何设备", "去绑定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(CarLocationActivity.this, CodeScanActivity.class);

                                    CarLocationActivity.this.startActivity(i);
                                }
                            });
                            break;
                        case 702:
                        case 703:
                            showConfirmDialog("",request.getErrorDescription(),"确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            break;
                        default:
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                            break;
                    }
                }
            }
        });
        request.send(this);
    }
}
