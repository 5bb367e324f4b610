/*
 * Shows the user's vehicle on a Baidu map and lets the user turn a circular geofence around it on
 * or off. onCreate builds the views and calls loadLocation. Its response fills the coordinates,
 * the address and the flag state that every later click reads. The open/close button acts on flag:
 * with the fence closed it reveals the range picker, whose confirm button calls openFence, and
 * with the fence open it calls closeFence directly. Each successful response updates flag, redraws
 * the map through showFenceCircle and relabels the button, so flag, the button text and the drawn
 * circle stay in step.
 */
package com.zendatix.baic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.CloseElectricFenceRequest;
import com.zendatix.baic.request.GetElectricFenceLocationRequest;
import com.zendatix.baic.request.OpenElectricFenceRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.EFenceCloseRequestModel;
import com.zendatix.baic.models.requestModels.EFenceGetLocationRequestModel;
import com.zendatix.baic.models.requestModels.EFenceOpenRequestModel;
import com.zendatix.baic.utilities.AppUtils;

public class EFenceActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Obtained from mapView in initViews; the circle and the marker are both drawn on it, and
     * showFenceCircle clears them together.
     */
    private BaiduMap baiduMap;
    private Button openCloseButton, cancelButton, ensureButton, range1500Button, range1000Button, range500Button;
    private LinearLayout rangeLayout;
    private MapView mapView;
    private TextView addressText;
    private ImageButton backButton;
    /**
     * These stay at zero until loadLocation succeeds, and openFence treats a zero latitude or
     * longitude as having no position yet. The gps pair is only forwarded in the open request;
     * latitude and longitude are the values drawn on the map.
     */
    private double longitude, latitude, gpsLongitude, gpsLatitude;
    private String address;
    /**
     * The last marker added by showMarker, kept so it can be removed before a new one is placed.
     */
    private Marker locationMarker;
    /**
     * Fence size in the string form sent to the server: "1500", "1000" or "500", as picked by the
     * range buttons. showFenceCircle parses it as an integer.
     */
    private String range;
    private final String TAG = EFenceActivity.class.getSimpleName();
    // "0" = fence closed, "1" = fence open, anything else = no vehicle data yet
    private String flag="2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_efence);
        // Default selection, used if the user confirms the picker without tapping a range button.
        range = "1000";
        initViews();
        // The location result arrives asynchronously, so until it does flag keeps its initial
        // value and the open/close button only shows a toast.
        loadData();
    }

    @Override
    protected void onPause() {
        // The map view is told about each lifecycle change so it can pause, resume and release its
        // rendering along with the activity.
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
        mapView.onDestroy();
        // The field stops referencing the destroyed view once it has been released.
        mapView = null;
        super.onDestroy();
    }

    private void initViews() {
        rangeLayout = (LinearLayout) findViewById(R.id.r_range);
        openCloseButton = (Button) findViewById(R.id.efence_open_close);
        openCloseButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        ensureButton = (Button) findViewById(R.id.btn_ensure);
        ensureButton.setOnClickListener(this);
        range1500Button = (Button) findViewById(R.id.btn_1500);
        range1500Button.setOnClickListener(this);
        range1000Button = (Button) findViewById(R.id.btn_1000);
        range1000Button.setOnClickListener(this);
        range500Button = (Button) findViewById(R.id.btn_500);
        range500Button.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.efence_address);
        mapView = (MapView) findViewById(R.id.efence_mapView);
        baiduMap = mapView.getMap();
    }
    private void loadData(){
        loadLocation();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.efence_open_close:
                // Closed fence: the range picker is shown, and the request is only sent once the
                // user presses btn_ensure.
                if(flag.equals("0")){
                    rangeLayout.setVisibility(View.VISIBLE);
                }else if (flag.equals("1")){
                    // Open fence: closing needs no range, so the request goes out at once.
                    closeFence();
                }else{
                    Toast.makeText(EFenceActivity.this, "暂无车辆信息，请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            // Each range button stores its value, colours itself with colorHome and greys the
            // other two, so exactly one appears selected.
            case R.id.btn_1500:
                range = "1500";
                range1500Button.setTextColor(getResources().getColor(R.color.colorHome));
                range1000Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                range500Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                break;
            case R.id.btn_1000:
                range = "1000";
                range1500Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                range1000Button.setTextColor(getResources().getColor(R.color.colorHome));
                range500Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                break;
            case R.id.btn_500:
                range = "500";
                range1500Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                range1000Button.setTextColor(getResources().getColor(R.color.colorfrontgray));
                range500Button.setTextColor(getResources().getColor(R.color.colorHome));
                break;
            case R.id.btn_cancel:
                rangeLayout.setVisibility(View.GONE);
                break;
            // Hides the picker and opens the fence with the range currently stored in the field.
            case R.id.btn_ensure:
                rangeLayout.setVisibility(View.GONE);
                openFence();
                break;
        }
    }
    /**
     * Places a single location marker at the given point and animates the camera to it at zoom 16.
     * Any earlier marker is removed first, so repeated calls never stack markers.
     */
    void showMarker(double lat, double lng) {
        if (locationMarker != null) {
            locationMarker.remove();
        }
        LatLng point = new LatLng(lat, lng);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.my_location);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        //设置Marker更新动画
        ((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.grow);
        locationMarker = (Marker)baiduMap.addOverlay(option);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(16.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

    }
    /**
     * Asks the server for the vehicle's position and fence state, signed with the stored app id
     * and device token. On success it copies the coordinates, address and flag into fields, draws
     * the fence and sets the button label. Error code 701 offers a dialog that can open the scan
     * screen, 702 and 703 show the server's message, and any other failure shows an error dialog.
     */
    public void loadLocation(){

        EFenceGetLocationRequestModel locationRequest = new EFenceGetLocationRequestModel();
        locationRequest.setAppId(UserModel.getInstance().getmAppId());
        locationRequest.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetElectricFenceLocationRequest getElectricFenceLocationRequest = new GetElectricFenceLocationRequest(locationRequest);
        getElectricFenceLocationRequest.setSigned(true);
        getElectricFenceLocationRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if(AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            longitude = request.getResponseJson().getDouble("longitude");
                            latitude = request.getResponseJson().getDouble("latitude");
                            gpsLongitude = request.getResponseJson().getDouble("gpsLongitude");
                            gpsLatitude = request.getResponseJson().getDouble("gpsLatitude");
                            address = request.getResponseJson().getString("address");
                            flag = request.getResponseJson().getString("flag");
                            // This local shadows the range field, so the server's radius is drawn
                            // while the user's selection in the field stays as it was.
                            String range = request.getResponseJson().getString("range");
                            showFenceCircle(latitude, longitude, range);
                            addressText.setText(address);
                            // Any flag other than "0" or "1" leaves the button text unchanged.
                            if(flag.equals("0")){
                                openCloseButton.setText("打开电子围栏");
                            }else if(flag.equals("1")){
                                openCloseButton.setText("关闭电子围栏");
                            }
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                    } catch (Exception e) {
                        // A missing key or wrong type in the response ends here and is only
                        // printed; fields assigned before the failing key keep their new values.
                        e.printStackTrace();
                    }
                }else{
                    switch (request.getErrorCode()) {
                        case 701:   //没有绑定任何设备
                            // The second listener is the one that opens CodeScanActivity; the
                            // first listener does nothing.
                            showConfirmDialog("提示","您还没有绑定任何设备","去绑定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(EFenceActivity.this, CodeScanActivity.class);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 702:
                        case 703:
                            // Both listeners are empty, so this dialog only displays the server's
                            // description.
                            showConfirmDialog("", request.getErrorDescription(), "确定", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            break;
                        default:
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                            break;
                    }
                }
            }
        });

        getElectricFenceLocationRequest.send(this);

    }

    /**
     * Sends the open-fence request with the loaded address, both coordinate pairs and the chosen
     * range. It refuses to send while no position or address is known, that is, before
     * loadLocation has succeeded. On success flag becomes "1", the circle is redrawn at the chosen
     * range and the button switches to the close label.
     */
    public void openFence(){
        if(longitude==0||latitude==0||address==null||address.equals("")){
            Toast.makeText(EFenceActivity.this, "暂无车辆位置信息，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        EFenceOpenRequestModel openRequest = new EFenceOpenRequestModel();
        openRequest.setAppId(UserModel.getInstance().getmAppId());
        openRequest.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        openRequest.setAddress(address);
        // String concatenation gives Java's decimal form of the double; for example, 39.9 becomes
        // "39.9".
        openRequest.setLatitude(""+latitude);
        openRequest.setLongitude(""+longitude);
        openRequest.setGpsLatitude(""+gpsLatitude);
        openRequest.setGpsLongitude(""+gpsLongitude);
        openRequest.setRange(range);
        OpenElectricFenceRequest openElectricFenceRequest = new OpenElectricFenceRequest(openRequest);
        openElectricFenceRequest.setSigned(true);
        openElectricFenceRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if(AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            // Flag is updated before the redraw, so the next click on the button
                            // takes the close path.
                            flag = "1";
                            showFenceCircle(latitude, longitude, range);
                            openCloseButton.setText("关闭电子围栏");
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });

        openElectricFenceRequest.send(this);
    }

    /**
     * Sends the close request with only the app id and device token. On success flag becomes "0"
     * and the map is redrawn with an empty range, which leaves only the marker.
     */
    public void closeFence(){
        EFenceCloseRequestModel closeRequest = new EFenceCloseRequestModel();
        closeRequest.setAppId(UserModel.getInstance().getmAppId());
        closeRequest.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        CloseElectricFenceRequest closeElectricFenceRequest = new CloseElectricFenceRequest(closeRequest);
        closeElectricFenceRequest.setSigned(true);
        closeElectricFenceRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if(AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            flag = "0";
                            showFenceCircle(latitude, longitude, "");
                            openCloseButton.setText("打开电子围栏");
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());                }
            }
        });
        closeElectricFenceRequest.send(this);
    }

    /**
     * Clears every overlay, draws the fence circle when a range is given, then re-adds the marker.
     * The radius is the range times 6/10 in integer arithmetic: "1000" gives 600, "1500" gives 900
     * and "500" gives 300. A blank range draws no circle. A non-numeric range makes parseInt
     * throw, and the callers' catch blocks absorb the exception.
     */
    private void showFenceCircle(double region_latitude, double region_longitude, String rang){
        // Clearing also removes the previous marker, so showMarker's own removal only matters when
        // showMarker is called on its own.
        baiduMap.clear();
        if(!AppUtils.isBlank(rang)) {
            LatLng center = new LatLng(region_latitude, region_longitude);
            CircleOptions circleOptions = new CircleOptions().center(center)
                    .radius(Integer.parseInt(rang) * 6 / 10).stroke(new Stroke(5, 0xAA09D8A2)).fillColor(0xAA4F4F4F);
            baiduMap.addOverlay(circleOptions);
        }
        showMarker(region_latitude, region_longitude);
    }

}
