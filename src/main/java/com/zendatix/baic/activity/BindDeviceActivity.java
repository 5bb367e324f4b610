/*
 * Shows the user's bound OBD device and its SIM data plan, and lets the user unbind the device or
 * open recharge pages. On create, loadDeviceInfo fetches the device record. An empty obdId sends
 * the user to CodeScanActivity and closes this screen; otherwise the device fields are filled and
 * loadSimInfo is chained, reading the obdId stored in the shared field. The SIM response supplies
 * linkUrl and flowUrl, which the renew and SIM buttons read later, so those buttons only work once
 * the chain has finished. Unbinding sends the same obdId and closes the screen when the server
 * reports success.
 */
package com.zendatix.baic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetSimRequestModel;
import com.zendatix.baic.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.baic.models.requestModels.UnBindOBDRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetSimRequest;
import com.zendatix.baic.request.GetUserDeviceRequest;
import com.zendatix.baic.request.UnbindObdRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.ImageHelper;

import java.text.SimpleDateFormat;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BindDeviceActivity extends BaseActivity implements View.OnClickListener{

    private ProgressBar remainingDataBar;
    private Button unbindButton, renewButton;
    private ImageButton backButton;
    private ImageView deviceImage;
    private ImageOptions imageOptions;
    private TextView bindIdText,simDataExpiryText,simDataSizeText,remainingSizeText,simTimeText,brandText,deviceModelText,activeStatusText;
    /**
     * obdId is written by loadDeviceInfo and then read by loadSimInfo and by the unbind dialog.
     * linkUrl and flowUrl are written only by a successful loadSimInfo and stay null until then,
     * so the click handler checks them with isBlank before use.
     */
    private String obdId, linkUrl, flowUrl;
    private LinearLayout bindedLayout;
    private final String TAG = BindDeviceActivity.class.getSimpleName();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whatever the image loader bound into deviceImage when the screen is destroyed.
        ImageHelper.recycleImageView(deviceImage);
    }

    private void initViews(){

        remainingDataBar = (ProgressBar) findViewById(R.id.progressBar_remaining_score);

        unbindButton = (Button) findViewById(R.id.unbind_btn);
        renewButton = (Button) findViewById(R.id.bt_device_renew);
        bindIdText = (TextView) findViewById(R.id.bind_id);
        simDataExpiryText = (TextView) findViewById(R.id.tv_sim_data_expiry);
        simDataSizeText = (TextView) findViewById(R.id.tv_sim_data_size);
        remainingSizeText = (TextView) findViewById(R.id.tv_sim_data_remaining_size);
        simTimeText = (TextView) findViewById(R.id.tv_sim_time);
        bindedLayout = (LinearLayout) findViewById(R.id.l_binded);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        // The SIM button and the help icon at the end of this method share onClick with the unbind
        // and renew buttons; the switch there tells them apart by view id.
        findViewById(R.id.bt_device_sim).setOnClickListener(this);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        unbindButton.setOnClickListener(this);
        renewButton.setOnClickListener(this);

        // The binding details stay hidden until loadDeviceInfo confirms that a device is bound and
        // fills them.
        bindedLayout.setVisibility(View.GONE);

        deviceImage = (ImageView) findViewById(R.id.iv_device);
        brandText = (TextView) findViewById(R.id.tv_brand);
        deviceModelText = (TextView) findViewById(R.id.tv_device_mode);
        activeStatusText = (TextView) findViewById(R.id.tv_types);
        findViewById(R.id.iv_example_liuliang).setOnClickListener(this);
    }

    private void initData(){
        // GIFs are not ignored and images are scaled with FIT_CENTER. The options must be built
        // before loadDeviceInfo runs, because its callback passes them to x.image().bind.
        imageOptions = new ImageOptions.Builder().setIgnoreGif(false).
                setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();
        loadDeviceInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unbind_btn:
                // Unbinding needs confirmation. The first listener unbinds using the value of the
                // obdId field at the moment of the click; the second only dismisses the dialog.
                showConfirmDialog("警告",
                        "点击确认将解除设备绑定", "取消", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unbindDevice(obdId);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;

            case R.id.bt_device_renew:
                // A blank linkUrl means the SIM request has not succeeded yet, or returned no URL,
                // so an error toast is shown instead of a page.
                if(!AppUtils.isBlank(linkUrl)){
                        // URLs on one particular mall host open in the SIM-specific web view and
                        // all others open in the generic one; both receive the URL under the extra
                        // key "linkUrl".
                        if (linkUrl.contains("mall.cu-sc.com")) {
                            Intent intent = new Intent(this, WebViewHaveHeadSIMActivity.class);
                            intent.putExtra("linkUrl", linkUrl);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(this, WebViewHaveHeadActivity.class);
                            intent.putExtra("linkUrl", linkUrl);
                            startActivity(intent);

                    }
                }else{
                    showToast("出错！未能获取到SIM卡信息。");
                }
                break;
            case R.id.bt_device_sim:
                // A blank flowUrl does nothing, with no message. The extra isChargePage=true tells
                // the generic web view that it is showing a charge page.
                if(!AppUtils.isBlank(flowUrl)){
                    Intent intent = new Intent(this, WebViewHaveHeadActivity.class);
                    intent.putExtra("linkUrl", flowUrl);
                    intent.putExtra("isChargePage",true);
                    startActivity(intent);
                }
                break;

            case R.id.iv_example_liuliang:
                // An information dialog that explains that the current data plan is shown and that
                // a recharge appears only after it is used up. Both listeners only dismiss the
                // dialog.
                this.showConfirmDialog("说明","当前显示的是您正在使用的流量套餐信息，如果您在流量商城进行了充值，则会在当前流量套餐使用完毕后显示新套餐的使用情况。",
                        "", "知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                break;
        }
    }

    /**
     * Builds a signed unbind request from the app id and device token held by the UserModel
     * singleton, plus the given obdId, and shows the loading indicator until the callback runs.
     */
    public void unbindDevice(String obdId) {
        showLoading();
        UnBindOBDRequestModel unBindOBDRequestModel = new UnBindOBDRequestModel();
        unBindOBDRequestModel.setAppId(UserModel.getInstance().getmAppId());
        unBindOBDRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        unBindOBDRequestModel.setObdId(obdId);

        UnbindObdRequest request = new UnbindObdRequest(unBindOBDRequestModel);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                // Success is checked at two levels: first the transport result, then the body's
                // "success" flag. A false flag shows the server's error description, and a true
                // flag closes the screen.
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        boolean suc = request.getResponseJson().getBoolean("success");
                        if(!suc){
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                        }else{
                            finish();
                        }
                    } catch (Exception e) {
                        // A failed JSON read is only logged. hideLoading below still runs, because
                        // it sits outside the try block.
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                }

                hideLoading();
            }
        });
        request.send(this);
    }


    /**
     * Fetches the user's bound device. This is the first request of the chain; loadSimInfo is
     * started only from this callback.
     */
    public void loadDeviceInfo(){
        showLoading();
        //获取用户设备号,obdid
        GetUserDeviceRequestMode getUserDeviceRequestMode = new GetUserDeviceRequestMode();
        getUserDeviceRequestMode.setAppId(UserModel.getInstance().getmAppId());
        getUserDeviceRequestMode.setDeviceToken(UserModel.getInstance().getmDeviceToken());

        GetUserDeviceRequest getUserDeviceRequest = new GetUserDeviceRequest(getUserDeviceRequestMode);

        getUserDeviceRequest.setSigned(true);
        getUserDeviceRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                // The loading indicator is hidden first, so that loadSimInfo can show its own
                // indicator for the second request.
                hideLoading();
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        obdId = request.getResponseJson().getString("obdId");
                        String brand = request.getResponseJson().getString("device_com");
                        String deviceModel= request.getResponseJson().getString("device_model");
                        String imageUrl = request.getResponseJson().getString("device_obdIcon");
                        String activeStatus = request.getResponseJson().getString("activeStatus");
                        // An empty obdId means no device is bound. The scanner is opened and this
                        // screen finished, so Back does not return to an empty binding page.
                        if (obdId == null || obdId.equals("")) {
                            Intent i = new Intent(BindDeviceActivity.this, CodeScanActivity.class);
                            BindDeviceActivity.this.startActivity(i);
                            BindDeviceActivity.this.finish();
                        } else {
                            x.image().bind(deviceImage, imageUrl, imageOptions);
                            activeStatusText.setText(activeStatus);
                            brandText.setText(brand);
                            deviceModelText.setText(deviceModel);
                            bindIdText.setText(obdId);
                            bindedLayout.setVisibility(View.VISIBLE);
                            unbindButton.setVisibility(View.VISIBLE);
                            // The SIM request must run after the obdId field has been assigned
                            // above, because it sends that field.
                            loadSimInfo();

                        }
                    } catch (Exception e) {
                        // Any missing key throws and ends up here. The views filled before the
                        // failing read keep their new values, and the others stay as they were.
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                }
            }
        });
        getUserDeviceRequest.send(this);

    }

    /**
     * Second request of the chain. It reads the obdId field set by loadDeviceInfo and fills the
     * data plan views, the progress bar and the two recharge URLs.
     */
    private void loadSimInfo(){
        showLoading();
        GetSimRequestModel simRequestModel = new GetSimRequestModel();
        simRequestModel.setAppId(UserModel.getInstance().getmAppId());
        simRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        simRequestModel.setObdId(obdId);
        GetSimRequest getSimRequest = new GetSimRequest(simRequestModel);
        getSimRequest.setSigned(true);
        getSimRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        boolean suc = request.getResponseJson().getBoolean("success");
                        if(!suc){
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                        }else {
                            String simDataSize = request.getResponseJson().getString("totalDate");
                            String simDataRemaining = request.getResponseJson().getString("remaingDate");
                            String simDataPrefix = request.getResponseJson().getString("prefix");
                            String simDataExpiry = request.getResponseJson().getString("endDate");
                            int flowPercent = request.getResponseJson().getInt("flowPer");
                            linkUrl = request.getResponseJson().getString("url");
                            flowUrl = request.getResponseJson().getString("flowUrl");
                            // The server's prefix string is appended after each amount. For
                            // example, "500" with prefix "X" is shown as "500X".
                            simDataSizeText.setText(simDataSize+simDataPrefix);
                            remainingSizeText.setText(simDataRemaining+simDataPrefix);
                            simDataExpiryText.setText(simDataExpiry);
                            // Values outside 0 to 100 leave the bar as it was. Traced: 120 changes
                            // nothing, 0 gives 0, 3 is raised to 5, and 42 gives 42.
                            if(flowPercent <=100 && flowPercent >= 0) {
                                // small non-zero values are shown with a minimum visible progress
                                if (1 <= flowPercent && flowPercent <= 5) {
                                    remainingDataBar.setProgress(5);
                                } else {
                                    remainingDataBar.setProgress(flowPercent);
                                }
                            }
                       }
                   } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                }
                // Runs after every outcome, including a failed parse, so the indicator from the
                // start of this method is always hidden.
                hideLoading();
            }
        });

        getSimRequest.send(this);
    }

}
