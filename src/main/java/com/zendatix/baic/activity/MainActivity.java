/*
 * Hosts the app's four-tab main screen and, on each start and resume, brings the signed-in user's
 * state in line with the server. onCreate registers a push alias built from the stored app id and
 * device token, adds all four tab fragments through switchTab and showFragment, configures the
 * journey SDK from the stored auto-detection flag and starts a background service. Every onResume
 * signs the app id and requests the user portrait, which can switch detection to manual, prompt
 * for GPS, or open car-binding and SIM screens. It also checks for an app update that may end the
 * process. AppConfig.journeyConfig and the UserModel singleton are shared state written here.
 */
package com.zendatix.baic.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.fragment.CarLifeFragment;
import com.zendatix.baic.fragment.HomePageFragment;
import com.zendatix.baic.fragment.JourneyListFragment;
import com.zendatix.baic.fragment.PersonalFragment;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetUniRegInfoRequest;
import com.zendatix.baic.request.GetUpdateRequest;
import com.zendatix.baic.request.GetUserPortraitRequest;
import com.zendatix.baic.listeners.CentralService;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetUniRegInfoRequestMode;
import com.zendatix.baic.models.requestModels.GetUpdateRequestModel;
import com.zendatix.baic.models.requestModels.GetUserDeviceRequestMode;
import com.zendatix.baic.ui_elements.MyAlertDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DeviceUtils;
import com.zendatix.baic.utilities.HmacSha1Util;
import com.zendatix.baic.utilities.PreferenceStore;
import com.evvirix.journey.http.listener.JourneyManager;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab fragments are created lazily and kept for the activity's lifetime. Switching tabs hides and
 * shows them instead of replacing them, so each keeps its view state between switches.
 */
@SuppressWarnings({"unchecked", "unused"})
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private HomePageFragment mainFragment;
    private CarLifeFragment carFragment;
    private JourneyListFragment journeyFragment;

    private PersonalFragment personalFragment;
    private ImageView carTabView, mainTabView, personalTabView, journeyTabView;
    // versionInfo, latestVersionNo and downloadUrl are filled by the checkAppUpdate callback just
    // before either update dialog is built. The dialogs read them when shown and when a button is
    // clicked.
    private String versionInfo = "";
    private String latestVersionNo;
    private String downloadUrl;
    // Created only the first time GPS is found to be off and never cleared, so the GPS prompt
    // appears at most once per activity instance.
    private AlertDialog.Builder gpsDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Reads UserModel directly, so the alias uses whatever app id and token are stored when
        // the activity is created.
        setPushAlias();
        initTabViews();
        // Runs before the first onResume, so the SDK starts from the stored flag. loadUserPortrait
        // may override that flag afterwards.
        setupJourney();
        registerAccelerometer();
    }

    // An instance field initialized at construction, so it is set before any callback logs with
    // it, even though it is declared after onCreate.
    private final String logTag = "MainActivity";

    @Override
    protected void onResume() {
        super.onResume();

        // Does nothing unless a user with an app id other than -1 is stored. In that case no
        // portrait request is sent and no GPS, car or SIM screens can follow.
        initUserSession();

        /**
         * 更新版本信息,提醒用户对应操作
         */
        checkAppUpdate();
    }

    private void setupJourney() {
        initJourneySdk();
    }

    private void setPushAlias() {
        // The alias has the form channel_appId_token. For example, app id 42 and token abc give
        // bq_9999_42_abc; with no user stored the id part is whatever getmAppId returns, such as
        // -1.
        String channelId = "bq_9999";
        int app_Id = UserModel.getInstance().getmAppId();

        String deviceToken = UserModel.getInstance().getmDeviceToken();
        String pushAlias = channelId + "_" + app_Id + "_" + deviceToken;
        // The outcome arrives later in aliasCallback, which may call this method again.
        JPushInterface.setAlias(getApplicationContext(), pushAlias, aliasCallback);
    }

    // Created with the activity on its thread, so delayed retries run setPushAlias on that thread.
    // onDestroy removes every pending post.
    private Handler handler = new Handler();
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int errorCode, String pushAlias, Set<String> set) {
            switch (errorCode) {
                case 0:
                    Log.i(logTag, "Set tag and alias success");
                    break;
                // 6002 is the timeout case, per the log text. It retries after 60 000 ms, and the
                // retry repeats for as long as timeouts keep coming, until onDestroy drops it.
                case 6002:
                    Log.i(logTag, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            setPushAlias();
                        }
                    }, 1000 * 60);
                    break;
                // Any code other than success or timeout is only logged and never retried.
                default:
                    Log.e(logTag, "Failed with errorCode = " + errorCode);
            }
        }
    };

    private void initTabViews() {

        carTabView = (ImageView) findViewById(R.id.image_car);
        mainTabView = (ImageView) findViewById(R.id.image_main);
        personalTabView = (ImageView) findViewById(R.id.image_personal);
        journeyTabView = (ImageView) findViewById(R.id.image_journey);


        carTabView.setOnClickListener(this);
        mainTabView.setOnClickListener(this);
        personalTabView.setOnClickListener(this);
        journeyTabView.setOnClickListener(this);
        // Clicking every tab once adds all four fragments up front. Main is clicked last, so it is
        // the last one added and the tab left selected; once the adds have run, a second click on
        // it hides the other three.
        carTabView.performClick();
        personalTabView.performClick();
        journeyTabView.performClick();
        mainTabView.performClick();
        // commit is asynchronous, so this flushes the four queued adds and makes isAdded() true
        // for every tab. Without it the final click would still see mainFragment as not added and
        // queue a second add instead of hiding the other three.
        getFragmentManager().executePendingTransactions();
        mainTabView.performClick();
    }


    @Override
    public void onClick(View v) {
        switchTab(v.getId());
    }

    // Each case marks its own icon as pressed and the other three as normal, creates that tab's
    // fragment on first use, then calls showFragment with no back stack and the action bar shown.
    // An id matching no tab changes nothing.
    void switchTab(int viewId) {
        switch (viewId) {
            case R.id.image_main:
                carTabView.setImageResource(R.drawable.bg_usecar_normal);

                mainTabView.setImageResource(R.drawable.bg_main_press);
                personalTabView.setImageResource(R.drawable.bg_personal_normal);
                journeyTabView.setImageResource(R.drawable.bg_car_normal);
                if (mainFragment == null) {
                    mainFragment = new HomePageFragment();
                }
                showFragment(mainFragment, false, false);
                break;

            case R.id.image_personal:
                carTabView.setImageResource(R.drawable.bg_usecar_normal);

                mainTabView.setImageResource(R.drawable.bg_main_normal);
                personalTabView.setImageResource(R.drawable.bg_personal_press);
                journeyTabView.setImageResource(R.drawable.bg_car_normal);
                if (personalFragment == null) {
                    personalFragment = new PersonalFragment();
                }
                showFragment(personalFragment, false, false);
                break;

            case R.id.image_journey:
                carTabView.setImageResource(R.drawable.bg_usecar_normal);
                mainTabView.setImageResource(R.drawable.bg_main_normal);
                personalTabView.setImageResource(R.drawable.bg_personal_normal);
                journeyTabView.setImageResource(R.drawable.bg_car_press);
                if (journeyFragment == null) {
                    journeyFragment = new JourneyListFragment();
                }
                showFragment(journeyFragment, false, false);
                break;

            case R.id.image_car:
                carTabView.setImageResource(R.drawable.bg_usecar_press);
                mainTabView.setImageResource(R.drawable.bg_main_normal);
                personalTabView.setImageResource(R.drawable.bg_personal_normal);
                journeyTabView.setImageResource(R.drawable.bg_car_normal);
                if (carFragment == null) {
                    carFragment = new CarLifeFragment();
                }
                showFragment(carFragment, false, false);
                break;
        }
    }

    // Puts one tab fragment on screen in container R.id.fragmen, either by adding it the first
    // time or by hiding all four and showing it afterwards. addToStack decides whether the change
    // can be undone with Back, and hideActionBar toggles the action bar.
    public void showFragment(Fragment fragment, boolean addToStack,
                             boolean hideActionBar) {
        FragmentManager fmger = this.getFragmentManager();
        FragmentTransaction fragmentTransaction = fmger
                .beginTransaction();
        // The lookup uses the fragment's class name as tag. If a fragment is found under it, the
        // method returns before touching the action bar, the back stack or the transaction.
        Fragment temp = fmger.findFragmentByTag(fragment.getClass().getName());
        if (temp != null) {
            return;
        }
        // getActionBar is null when the theme has no action bar, and then visibility is left
        // unchanged.
        if (getActionBar() != null) {
            if (hideActionBar) {
                getActionBar().hide();
            } else {
                getActionBar().show();
            }
        }

        if (!addToStack) {
            // Inclusive pop removes the entry named backstack and everything above it, so a tab
            // switch clears stacked screens. The pop is queued ahead of this method's commit.
            fmger.popBackStack("backstack", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        if (journeyFragment == null) {
            journeyFragment = new JourneyListFragment();
        }
        if (personalFragment == null) {
            personalFragment = new PersonalFragment();
        }
        if (carFragment == null) {
            carFragment = new CarLifeFragment();
        }
        if (mainFragment == null) {
            mainFragment = new HomePageFragment();
        }


        // The first request for a fragment only adds it and hides nothing. Later requests take the
        // hide-all/show-one branch (initTabViews ends with one, so only one tab shows).
        if (!fragment.isAdded()) {
            // Added without a tag and without hiding anything. During initTabViews all four
            // fragments are therefore attached together until the final click on main hides the
            // others.
            fragmentTransaction.add(R.id.fragmen, fragment);
        } else {
            // hide() is given all four fragments, which is why the null checks above create every
            // one of them before this point, even for tabs that were never opened.
            fragmentTransaction.hide(personalFragment).hide(mainFragment).hide(journeyFragment).hide(carFragment).show(fragment);
        }

        // switchTab always passes false, so tab changes are never recorded on the back stack.
        if (addToStack)
            fragmentTransaction.addToBackStack("backstack");
        fragmentTransaction.commit();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu key-up is consumed, so neither the superclass nor the system acts on it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        // 按下Back键的处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routed through onBackPressed so stacked fragments are popped before the activity is
            // finished.
            onBackPressed();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fmger = this.getFragmentManager();
        // With one or more back-stack entries, only the top one is popped. With none, the default
        // handling finishes the activity.
        if (fmger.getBackStackEntryCount() > 0) {
            fmger.popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * GPS 是否打开
     */
    private void promptEnableGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; network location being on does not suppress the
        // prompt.
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gps) {
            if (gpsDialogBuilder == null) {
                gpsDialogBuilder = new AlertDialog.Builder(this);
                gpsDialogBuilder.setMessage("打开GPS定位，以便“睿驾智行”为您的驾驶打分。现在开启？");
                gpsDialogBuilder.setPositiveButton("立即设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转GPS设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location settings with request code 0.
                        startActivityForResult(intent, 0);
                    }
                });
                gpsDialogBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // show() builds a new dialog from the builder and displays it. Because the builder
                // is kept, the null check above stops it from being shown again.
                gpsDialogBuilder.show();
            }
        }
    }


    /**
     * 获取用户SIM认证状态
     */
    private void checkSimAttestation() {
        // Sends a signed request with the user's app id and device token. On success, status 0 or
        // 3 opens the SIM attestation screen with the status as an extra, while 1, 2 and -1 do
        // nothing. Any other status shows a toast, and a false success flag or a failed request
        // shows an error dialog.
        GetUniRegInfoRequestMode requestMode = new GetUniRegInfoRequestMode();
        requestMode.setAppId(UserModel.getInstance().getmAppId());
        requestMode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetUniRegInfoRequest request = new GetUniRegInfoRequest(requestMode);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        // If success or status is missing, the JSONException is only printed and
                        // the user sees nothing.
                        if (request.getResponseJson().getBoolean("success")) {

                            String status = request.getResponseJson().getString("status");

                            if (status.equals("0")||status.equals("3")) {
                                Intent intent = new Intent(MainActivity.this, DevicSIMAttestationActivity.class);
                                intent.putExtra("status", status);
                                startActivity(intent);
                            } else if (status.equals("1")||status.equals("2")||status.equals("-1")) {

                            }else{
                                showToast("sim认证状态有异常");
                            }
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        request.send(MainActivity.this);
    }


    /**
     * 用户的个人信息，是否开启SDK
     */
    public void loadUserPortrait() {
        // Sends a signed request with the app id and device token. The callback stores the
        // portrait fields in UserModel and then opens screens according to the car status and OBD
        // id.
        GetUserDeviceRequestMode requestMode = new GetUserDeviceRequestMode();
        requestMode.setAppId(UserModel.getInstance().getmAppId());
        requestMode.setDeviceToken(UserModel.getInstance().getmDeviceToken());
        GetUserPortraitRequest request = new GetUserPortraitRequest(requestMode);
        request.setSigned(true);


        request.setCallback(new ApiRequest.RequestCallback() {
            @SuppressWarnings("static-access")
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {

                        // getString and getBoolean throw when a key is absent. The outer catch
                        // then stops processing, so UserModel is not saved and no screen is
                        // opened.
                        String portrait = request.getResponseJson().getString("portrait");
                        String nickName = request.getResponseJson().getString("nickName");
                        String obdId = request.getResponseJson().getString("obdId");
                        // Stored on this activity before the branches below read it back through
                        // getObdId.
                        setObdId(obdId);
                        String carStruts = request.getResponseJson().getString("carStruts");
                        Boolean isAutoCheckJourney = request.getResponseJson().getBoolean("open_SDK");

                        // The auto path keeps the user's stored choice (on when nothing is
                        // stored). The false path switches journeyConfig to manual detection and
                        // pushes it to the SDK again.
                        if (isAutoCheckJourney) {
                            // The GPS prompt is only offered when the server reports the SDK as
                            // enabled.
                            if(isAutoCheckJourney){
                                promptEnableGps();
                            }
                        } else {
                            //如果为false，则为手动检测
                            AppConfig.journeyConfig.isAutoMode = false;
                            JourneyManager.getInstance()
                                    .setConfigData(AppConfig.journeyConfig, MainActivity.this.getApplication());
                            // Persisting false means the next initJourneySdk also starts in manual
                            // mode. The true path writes nothing, so an earlier false stays
                            // stored.
                            PreferenceStore.getInstance().putBoolean(false, "isautocheckjourney");
                        }
                        //是否开启sdk
                        UserModel.getInstance().setOpen_SDK(isAutoCheckJourney);
                        UserModel.getInstance().setFirstName(nickName);
                        //积分
                        UserModel.getInstance().setUsableIntegral(request.getResponseJson().getString("usableIntegral"));
                        // Reached only when every field above was present, so a partial response
                        // never saves a half-updated user.
                        UserModel.getInstance().save();

                        // Three cases follow. carStruts "0" with no OBD id opens the activation
                        // guide; carStruts "0" with an id opens the add-car screen and checks SIM
                        // status. Any other carStruts with an id opens add-car only if car data
                        // still needs confirmation, then checks SIM; with no id nothing more
                        // happens.
                        if (!AppUtils.isBlank(carStruts) && carStruts.equals("0")) {
                            if (AppUtils.isBlank(getObdId())) {
                                Intent intent = new Intent(MainActivity.this, DevicAactivationGuideActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this, AppendMyCarActivity.class);
                                intent.putExtra("obdId", getObdId());
                                startActivity(intent);
                                checkSimAttestation();
                            }

                        } else if (!AppUtils.isBlank(getObdId())) {
                            try {
                                // Wrapped separately so that a failure reading the confirmation
                                // flag still lets the SIM check below run.
                                if (UserModel.getInstance().getmNeedConfirmationCarData()) {
                                    Intent intent = new Intent(MainActivity.this, AppendMyCarActivity.class);
                                    intent.putExtra("obdId", getObdId());
                                    startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            checkSimAttestation();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        request.send(MainActivity.this);
    }


    private int appId;
    private String appIdSignature;

    // -1 marks that no user is signed in. appIdSignature is the HMAC-SHA1 hex digest of the
    // decimal app id keyed by the user's secret key; for example, app id 42 signs the text "42".
    private void initUserSession() {
        if (UserModel.getInstance() != null && UserModel.getInstance().getmAppId() != -1) {
            appId = UserModel.getInstance().getmAppId();
            String appIdText = Integer.toString(appId);
            appIdSignature = HmacSha1Util.hmacSha1Hex(appIdText, UserModel.getInstance().getSecretKey());
            loadUserPortrait();
        }
    }

    // Empty until a portrait response sets it, and isBlank on this value chooses between the
    // activation guide and the add-car screen.
    private String obdId = "";

    public String getObdId() {
        return obdId;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }


    private SensorManager sensorManager;
    // Unregisters itself on the first reading, so at most one accelerometer event is delivered.
    // onDestroy unregisters again in case no event ever arrived.
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sensorManager.unregisterListener(sensorListener);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // ignore
        }
    };

    private void registerAccelerometer() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registration happens once in onCreate and is never repeated on resume.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
        // A null token removes every pending callback, so no alias retry runs after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void initJourneySdk() {
        // Defaults to true when no flag was ever stored. The flag is written by loadUserPortrait,
        // which runs after this on resume and, when the server turns detection off, also switches
        // journeyConfig to manual at once.
        boolean isAuto = PreferenceStore.getInstance().getBoolean("isautocheckjourney", true);
        //如果为true，则为自动检测
        if (isAuto) AppConfig.journeyConfig.isAutoMode = true;
        else AppConfig.journeyConfig.isAutoMode = false;

        JourneyManager journeyManager = JourneyManager.getInstance();
        // Identity fields are copied from UserModel on each call, so the SDK gets the user stored
        // at onCreate.
        AppConfig.journeyConfig.secretKey = UserModel.getInstance().getSecretKey();
        AppConfig.journeyConfig.channelId = "bq_9999";
        AppConfig.journeyConfig.userId = UserModel.getInstance().getmAppId() + "";
        journeyManager.setConfigData(AppConfig.journeyConfig, MainActivity.this.getApplication());

        // The service is started only after setConfigData, so the config has already been set when
        // it starts.
        DeviceUtils.startServiceCompat(MainActivity.this, new Intent(MainActivity.this, CentralService.class));
    }


    /**
     * 请求远程服务器获取最新的版本号,提示用户更新
     */
    private void checkAppUpdate() {
        // Sends the installed version name. Only status "0" with a data object goes on:
        // versionType "2" shows the forced dialog, while "1" shows the optional one unless the
        // stored abandonVersion equals versionNo. Other types do nothing, and failed requests show
        // no error.
        GetUpdateRequestModel model = new GetUpdateRequestModel();
        model.useVersion = AppUtils.getAppVersionName();
        GetUpdateRequest request = new GetUpdateRequest(model);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        // 获取返回状态.
                        String status = request.getResponseJson().optString("status");
                        // 返回状态为0时才去更新版本.
                        if (status.equals("0")) {
                            //更新版本
                            JSONObject data = request.getResponseJson().getJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            latestVersionNo = data.optString("versionNo");
                            downloadUrl = data.optString("downloadUrl");

                            String versionType = data.optString("versionType");
                            versionInfo = data.optString("versionInfo");


                            // If the user chose "don't remind" for the versionNo now reported, the
                            // optional dialog stays hidden until the server reports a different
                            // versionNo.
                            String abandonVersion = PreferenceStore.getInstance().getString("abandonVersion");
                            //1:非强制更新2:强制更新
                            if (versionType.equals("2")) {
                                showForceUpdateDialog();
                            } else if (versionType.equals("1")) {
                                //1:上次选择 不再提示时的版本和 最新的版本不同, 提示更新
                                if (!abandonVersion.equals(latestVersionNo)) {
                                    showOptionalUpdateDialog();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        request.send(MainActivity.this);
    }

    /**
     * 强制更新,只提供立即升级
     */
    private void showForceUpdateDialog() {

        // Not cancelable and with a single button, so upgrading is the only way out. The click
        // opens downloadUrl in a viewer and then ends the process.
        new MyAlertDialog(MainActivity.this).builder().setTitle("更新提示")
                .setMsg(versionInfo).setCancelable(false)
                .setPositiveButton("立即升级", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Any failure to open downloadUrl, such as no app handling the link, is
                        // only printed, and the process kill below still runs.
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(downloadUrl));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 关闭App
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    private void showOptionalUpdateDialog() {
        // "Ignore" does nothing, so the dialog returns on the next resume. "Don't remind" stores
        // latestVersionNo under "abandonVersion", which checkAppUpdate compares. "Upgrade" kills
        // the process the same way the forced dialog does.
        new MyAlertDialog(MainActivity.this).builder().setTitle("更新提示")
                .setMsg(versionInfo).setCancelable(false)
                .setNegativeButton("默默忽略", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setOhterButton("不再提示", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当前版本更新完成之前 不会再次提示
                PreferenceStore.getInstance().putString(latestVersionNo, "abandonVersion");
            }
        }).setPositiveButton("立即升级", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same handling as the forced dialog: a failure to open the link is printed and
                // the process is ended regardless.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(downloadUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 关闭App
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).show();

    }
}
