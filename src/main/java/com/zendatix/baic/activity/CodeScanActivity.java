/*
 * Lets the user bind an OBD device by typing its number or by scanning a QR code with the ZBar
 * scan view. On create it probes the camera, and if that fails a dialog asks for camera permission
 * and closes the screen. The camera preview runs between onStart and onStop. A scanned code that
 * contains the marker string fills the number field, and the bind button sends that text to the
 * server. On success, a non-blank returned obdId sets the user's car-data confirmation flag and
 * saves the user model before the screen closes.
 */
package com.zendatix.baic.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zbar.ZBarView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.BindOBDRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.BindObdRequest;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

public class CodeScanActivity extends BaseActivity implements View.OnClickListener, QRCodeView.Delegate {

    private EditText codeEdit;
    private Button bindButton;
    private ImageButton backButton;
    private ZBarView scanView;
    private final String TAG = CodeScanActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_scan);
        initViews();
        // The camera probe runs once, in onCreate, with the application context.
        if(isCameraAvailable(SDApplication.appContext)) {
            restartScan();
        }else{
            showPermissionDialog();
        }
        DebugLog.logMessage(TAG,TAG+" onCreate()");
    }

    private void showPermissionDialog(){
        // The dialog's only listener finishes the activity, so dismissing it leaves the screen.
        showDialog("重要", "认证硬件需要进行拍照授权，请前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CodeScanActivity.this.finish();
            }
        });
    }
    /**
     * Probes the camera by opening the default camera and writing its own parameters back to it.
     * Any Exception, or any other Throwable, releases the camera if it was opened and returns
     * false; a clean run releases it and returns true.
     */
    public static boolean isCameraAvailable(Context context) {
        Camera camera = null;
        try {
            camera = Camera.open();
            // accessing the parameters makes an unusable camera fail here
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            if (null != camera) {
                try {
                    camera.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        } catch (Throwable e) {
            if (null != camera) {
                try {
                    camera.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        // The probe's camera must be released on the success path too. Camera.open in the scan
        // view would fail while this instance still held the camera.
        if (null != camera) {
            try {
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;

    }
    private void initViews() {
        codeEdit = (EditText) findViewById(R.id.barcode_edit);
        bindButton = (Button) findViewById(R.id.barcode_bind);
        bindButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        scanView = (ZBarView) findViewById(R.id.capture_preview);
        scanView.setDelegate(this);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The preview starts first, then code detection with the scan box drawn.
        scanView.startCamera();
        scanView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // The camera is stopped before super.onStop, so it is not held while the screen is hidden.
        scanView.stopCamera();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.barcode_bind:
                // The field holds either typed text or a number filled in by handleScanResult. An
                // empty field shows a toast and sends nothing.
                String barcode = codeEdit.getText().toString();
                if (barcode != null && !barcode.equals("")) {
                    bindDevice(barcode);
                } else {
                    Toast.makeText(CodeScanActivity.this, "设备号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a signed bind request with the app id and device token from UserModel and the entered
     * barcode as obdId. The loading indicator stays up until the callback runs.
     */
    public void bindDevice(String barcode) {
        showLoading();
        BindOBDRequestModel bindOBDRequestModel = new BindOBDRequestModel();
        bindOBDRequestModel.setAppId(UserModel.getInstance().getmAppId());
        bindOBDRequestModel.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        bindOBDRequestModel.setObdId(barcode);

        BindObdRequest request = new BindObdRequest(bindOBDRequestModel);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        boolean suc = request.getResponseJson().getBoolean("success");
                        if(!suc){
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                        }else{
                            String obdid = request.getResponseJson().getString("obdId");
                            // The flag is set and saved only when the server echoes a non-blank
                            // obdId. The screen closes on any successful response either way.
                            if(!AppUtils.isBlank(obdid)) {
                                UserModel.getInstance().setmNeedConfirmationCarData(true);
                                UserModel.getInstance().save();
                            }
                                finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text),request.getErrorDescription());
                }
                // Runs after every outcome, including a failed JSON read, because it sits outside
                // the try block.
                hideLoading();
            }
        });
        request.send(this);
    }

    @Override
    protected void onDestroy() {
        // Lets the scan view free its own resources before the activity finishes destroying.
        scanView.onDestroy();
        super.onDestroy();
    }

    /**
     *震动
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms that a marked code was recognised.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Logs the raw decoded text before any filtering.
        Log.i(TAG, "result:" + result);
        handleScanResult(result);
    }


    /**
     * Results without the marker string are ignored. Otherwise the device number is the text after the
     * first '=' of the segment after the first '&'. For example, a marked result "...&sn=123&x=1"
     * gives segment "sn=123" and number "123". The field is only overwritten when the number is
     * non-empty.
     */
    private void handleScanResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (result.contains("zendatix")) {
                vibrate();
                if (result.contains("&")) {
                    String deviceNumber = result.split("[&]", -1)[1];
                    if (deviceNumber.contains("=")) {
                        deviceNumber = deviceNumber.split("[=]", -1)[1];
                        if (!TextUtils.isEmpty(deviceNumber)) {
                            codeEdit.setText(deviceNumber);
                        }
                    }
                }
                // Detection is restarted for every marked result, whether or not a number was
                // extracted, so the user can scan again.
                scanView.startSpot();
            }
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean b) {
        String tipText = scanView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (b) {
            if (!tipText.contains(ambientBrightnessTip)) {
                scanView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                scanView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    private void restartScan() {

    }
}
