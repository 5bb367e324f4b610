/*
 * Runs the launch screen: it collects the runtime permissions, asks the server whether this app
 * version needs an update, and then shows a forced or optional update dialog or opens Login. The
 * flow goes from onCreate to checkPermissions and verifyPermissions, then askForPermissions and
 * onRequestPermissionsResult, and then checkUpdate, whose callback picks a dialog or goToLogin.
 * Every cancel path in the permission dialogs still calls checkUpdate, so the app carries on
 * without the permissions. The update callback fills versionNo, downloadUrl and versionInfo, and
 * the two update dialogs read them. Umeng analytics sessions are opened in onResume and closed in
 * onPause.
 */
package com.zendatix.baic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;

import com.zendatix.baic.R;
import com.zendatix.baic.models.requestModels.GetUpdateRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetUpdateRequest;
import com.zendatix.baic.ui_elements.MyAlertDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DeviceUtils;
import com.zendatix.baic.utilities.PreferenceStore;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class WelcomeActivity extends InstrumentedActivity {

    private ImageView logoImage;
    private RelativeLayout homeLayout;

    /**
     * Filled by the checkUpdate callback before either update dialog is built. The dialogs read
     * these fields, so they hold the server's values only after a successful response.
     */
    private String versionInfo = "";
    private String versionNo;
    private String downloadUrl;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted through it
     * run on the UI thread.
     */
    private Handler handler = new Handler();


    /**
     * These four are requested together. verifyPermissions and askForPermissions each check the
     * same four one by one, so a permission added here needs matching checks in both.
     */
    private final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
    /**
     * Only permission results carrying this code are handled in onRequestPermissionsResult.
     * Results with any other code go to super.
     */
    private final int permissionRequestCode = 199;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, an existing task is
        // only being brought forward. This instance finishes before it sets a layout or starts the
        // permission and update flow, and the return keeps the rest of onCreate from running.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_welcome);

        logoImage = (ImageView) findViewById(R.id.image);
        homeLayout = (RelativeLayout) findViewById(R.id.rl_home);

        checkPermissions();

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause so that analytics measures the period the screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void checkPermissions() {
        // Runtime permissions exist only from API 23 (M). On older devices they are granted at
        // install, so the flow goes straight to the update check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyPermissions();
        } else {
            checkUpdate();
        }
    }

    public void verifyPermissions() {

        int permissionLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionFineLocation = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int phoneStatePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int cameraPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // All four must already be granted to skip the request. A single missing one leads to
        // askForPermissions.
        if (permissionLocation == PackageManager.PERMISSION_GRANTED && permissionFineLocation == PackageManager.PERMISSION_GRANTED && phoneStatePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED) {
            checkUpdate();
        } else {
            askForPermissions();
        }
    }

    private void askForPermissions() {
        // shouldShowRequestPermissionRationale is true for a permission the user has denied
        // before. The system prompt appears directly only when none of the four needs a rationale;
        // otherwise an explanatory dialog comes first.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_PHONE_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);

        } else {

            showAlertDialog("重要",
                    "记录行程需要获取您对软件进行授权，请点击“确定”完成授权。", "取消", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, permissionRequestCode);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the explanation still continues to the update check,
                            // without the permissions.
                            checkUpdate();
                        }
                    });

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // When every result is granted, the update check runs. Otherwise a second dialog
            // offers to request again, and that request comes back here, so the user can loop
            // until they grant or cancel.
            if (isAllGranted(grantResults)) {
                checkUpdate();
            } else {
                showAlertDialog("重要",
                        "您需要完成授权才能继续使用本软件", "取消", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The method parameter named permissions shadows the field. The
                                // qualified reference makes sure the full field array is requested
                                // again.
                                ActivityCompat.requestPermissions(WelcomeActivity.this, WelcomeActivity.this.permissions, permissionRequestCode);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkUpdate();
                            }
                        });
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public boolean isAllGranted(int[] grantResults) {

        // An interrupted permission request delivers an empty result array. It counts as not
        // granted, so the re-request dialog is shown.
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void goToLogin() {
        DeviceUtils.getDeviceUuid();

        // After a 500 ms delay, Login is started and this activity finishes, so Back does not
        // return to the launch screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, Login.class);
                startActivity(intent);
                finish();
            }
        }, 500);
    }

    /**
     * The first listener goes to the positive button and the second to the negative one. The
     * dialog cannot be cancelled, so one of the two always runs.
     */
    public void showAlertDialog(String title,String message, String negativeTitle, String positiveTitle,
                                DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveTitle, positiveListener)
                .setNegativeButton(negativeTitle, negativeListener)
                .setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sends the current version name in a signed request. The callback then branches: status "0"
     * with versionType "2" shows the forced dialog; versionType "1" shows the optional dialog
     * unless versionNo equals the stored "abandonVersion" value. Any other response, a failed
     * request or an exception goes to Login. Example: versionType "1", versionNo "2.3" and a
     * stored "2.3" lead to Login.
     */
    private void checkUpdate() {
        GetUpdateRequestModel model = new GetUpdateRequestModel();
        model.useVersion = AppUtils.getAppVersionName();
        GetUpdateRequest request = new GetUpdateRequest(model);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                JSONObject jsonObject;
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        String status = request.getResponseJson().optString("status");
                        if (status.equals("0")) {
                            // getJSONObject throws when "data" is absent or is not an object. The
                            // catch below then goes to Login.
                            jsonObject = request.getResponseJson().getJSONObject("data");
                            if (jsonObject != null) {
                                versionNo = jsonObject.optString("versionNo");
                                downloadUrl = jsonObject.optString("downloadUrl");
                                String versionType = jsonObject.optString("versionType");
                                versionInfo = jsonObject.optString("versionInfo");
                                String abandonVersion = PreferenceStore.getInstance().getString("abandonVersion");
                                if (versionType.equals("2")) {
                                    showForceUpdateDialog();
                                } else {
                                    if (versionType.equals("1") && !abandonVersion.equals(versionNo)) {
                                        showOptionalUpdateDialog();
                                    } else {
                                        goToLogin();
                                    }
                                }
                            } else {
                                goToLogin();
                            }
                        } else {
                            goToLogin();
                        }
                    } catch (Exception ex) {
                        goToLogin();
                        ex.printStackTrace();
                    }
                } else {
                    goToLogin();
                }
            }
        });

        request.send(this);
    }

    /**
     * The dialog cannot be cancelled and has only the upgrade button, so from here the user cannot
     * reach Login.
     */
    private void showForceUpdateDialog() {
        MyAlertDialog alertDialog = new MyAlertDialog(WelcomeActivity.this).builder()
                .setTitle("更新提示")
                .setMsg(versionInfo)
                .setCancelable(false)
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(downloadUrl));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Runs even when startActivity threw, for example when no app can handle
                        // the URL. The process exits in both cases instead of continuing to Login.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alertDialog.show();
    }

    /**
     * Offers three choices. Ignore goes to Login, the do-not-remind button writes a preference and
     * goes to Login, and upgrade opens downloadUrl and ends the process, as in the forced dialog.
     */
    private void showOptionalUpdateDialog() {
        MyAlertDialog alertDialog = new MyAlertDialog(WelcomeActivity.this).builder()
                .setTitle("更新提示")
                .setMsg(versionInfo)
                .setCancelable(false)
                .setNegativeButton("默默忽略", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToLogin();
                    }
                })
                .setOhterButton("不再提示", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceStore.getInstance().putString(versionNo, "abandonVersion");
                        goToLogin();
                    }
                })
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(downloadUrl));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
