/*
 * Runs the verification-code login screen. On creation it saves the push registration ID, then
 * goes straight to MainActivity when the UserModel singleton already holds a non-blank secret key
 * and a positive app id. Otherwise the user fills in the phone and code fields and ticks the
 * consent box. login() accepts only an 11-character number, a 6-character code and a ticked box,
 * then stores the server's appId and secret in UserModel before MainActivity starts. A one-time
 * consent dialog, gated by the "isShow" preference, can set the same agreed flag that the checkbox
 * toggles and login() reads, and declining it leads to an exit dialog.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetAuchCodeModel;
import com.zendatix.baic.models.requestModels.LoginRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.GetAuthCodeRequest;
import com.zendatix.baic.request.LoginCodeRequest;
import com.zendatix.baic.ui_elements.MyDialog1;
import com.zendatix.baic.ui_elements.TimeButton;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录页面
 */
public class Login extends BaseActivity implements View.OnClickListener {

    /**
     * Phone number input; its text is both the recipient of the verification code and the login
     * username.
     */
    private EditText usernameEdit;
    /**
     * Verification code input; it can also be prefilled from the "passworde" intent extra in
     * initListeners.
     */
    private EditText codeEdit;
    private Button loginButton;
    /**
     * Countdown button whose label text is compared with its idle text by the judge button's
     * listener, to tell whether a countdown is running.
     */
    private TimeButton sendCodeButton;
    private Button passwordLoginButton;
    /**
     * Validates the phone number and, if the countdown is idle, clicks the send button on the
     * user's behalf.
     */
    private Button judgeButton;

    /**
     * ImageView used as a checkbox; it has no checked state of its own, so its drawable is swapped
     * to mirror agreed.
     */
    private ImageView agreeCheckBox;

    private TextView platformTextView;
    private TextView privacyTextView;
    private TextView useTextView;

    /**
     * This initializer is overwritten with false in initViews, so the screen always starts
     * unticked until the user or a consent dialog sets it.
     */
    private boolean agreed = true;

    /**
     * Created only when "isShow" is not yet stored; otherwise both dialog fields stay null.
     */
    private MyDialog1 privacyDialog;
    private MyDialog1 exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Runs before the session check so the token is saved even when this screen is skipped.
        registerDeviceToken();
        // A session counts as valid only if both parts are present; for example, a stored secret
        // with appId 0 fails and the secret is cleared.
        if (!AppUtils.isBlank(UserModel.getInstance().getSecretKey())
                && UserModel.getInstance().getmAppId() > 0) {
            // startMainActivity finishes this activity, but execution still continues to initViews
            // and initListeners below.
            startMainActivity();
        } else {
            // Clears the key only in the singleton; nothing here calls save, so the stored copy
            // changes only at a later save.
            UserModel.getInstance().setSecretKey("");
        }

        initViews();
        initListeners();
    }

    private void registerDeviceToken() {
        String deviceToken = JPushInterface.getRegistrationID(this);

        UserModel.getInstance().setmDeviceToken(deviceToken);
        // save persists the whole UserModel, including any session fields already held in memory.
        UserModel.getInstance().save();
    }

    private void initViews() {
        usernameEdit = (EditText) findViewById(R.id.et_login_username);
        codeEdit = (EditText) findViewById(R.id.et_login_password);
        loginButton = (Button) findViewById(R.id.btn_login1);
        passwordLoginButton = (Button) findViewById(R.id.password_login);
        sendCodeButton = (TimeButton) findViewById(R.id.button1);
        // 60 * 1000 = 60000 is passed as the countdown length; the "before" label is the exact
        // text the judge button compares against.
        sendCodeButton.setTextAfter("秒后再发送").setTextBefore("发送验证码").setLenght(60 * 1000);
        judgeButton = (Button) findViewById(R.id.bt_judge);
        agreeCheckBox = (ImageView) findViewById(R.id.iv_login_02);
        // Resets the flag so the unticked drawable set next matches it.
        agreed = false;
        agreeCheckBox.setOnClickListener(this);
        agreeCheckBox.setImageResource(R.drawable.checkbox_normal_login);

        platformTextView = (TextView) findViewById(R.id.platformTv);
        privacyTextView = (TextView) findViewById(R.id.privacyTv);
        useTextView = (TextView) findViewById(R.id.useTv);
        // These three links are handled in onClick, which opens each agreement page in
        // WebViewTitleActivity.
        platformTextView.setOnClickListener(this);
        privacyTextView.setOnClickListener(this);
        useTextView.setOnClickListener(this);
    }

    private void initListeners() {
        loginButton.setOnClickListener(this);
        passwordLoginButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        judgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in login(): non-blank, then exactly 11 characters, here counted untrimmed.
                if (AppUtils.isBlank(usernameEdit.getText().toString().trim())) {
                    showToast(getString(R.string.please_enter_email_text));
                } else {
                    // This length check is on the raw text, unlike login(), which trims first.
                    if (usernameEdit.getText().toString().length() == 11) {

                        // Clicking only while the label shows the idle text keeps a running
                        // countdown from restarting; performClick reaches sendVerifyCode through
                        // onClick.
                        if (sendCodeButton.getText().equals("发送验证码")) {
                            sendCodeButton.performClick();
                        }
                    } else {
                        showToast("手机号码不正确");
                    }
                }
            }
        });

        Intent intent = getIntent();
        // When both extras are non-blank, the fields are filled and login() is called at once; it
        // still runs every check, including agreed, which initViews has just set to false.
        if (!AppUtils.isBlank(intent.getStringExtra("username"))
                && !AppUtils.isBlank(intent.getStringExtra("passworde"))) {
            usernameEdit.setText(intent.getStringExtra("username"));
            codeEdit.setText(intent.getStringExtra("passworde"));
            login();
        }


        // Both confirm buttons write "isShow" as true, so after one acceptance later launches
        // create neither dialog.
        if (!PreferenceStore.getInstance(this).getBoolean("isShow", false)) {
            /**
             * 隐私条款以及用户协议
             */
            privacyDialog = new MyDialog1(this, R.layout.dialog_1, new int[]{R.id.platformTv, R.id.privacyTv, R.id.useTv, R.id.bt_quxiao, R.id.bt_queren});
            privacyDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(MyDialog1 dialog, View view) {
                    switch (view.getId()) {
                        // Cancel hands over to the exit dialog; exitDialog is assigned later in
                        // this method, before any tap can be handled.
                        case R.id.bt_quxiao:
                            dialog.dismiss();
                            exitDialog.show();
                            break;
                        case R.id.bt_queren:
                            dialog.dismiss();
                            // putBoolean takes the value first and the key second.
                            PreferenceStore.getInstance(Login.this).putBoolean(true, "isShow");
                            agreeCheckBox.setImageResource(R.drawable.checkbox_pressed_login);
                            agreed = true;
                            break;
                        // The dialog's link items open the same pages as onClick and leave the
                        // dialog open, so the user returns to it.
                        case R.id.platformTv:
                            Intent platformIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            platformIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101");
                            Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101");
                            startActivity(platformIntent);
                            break;
                        case R.id.privacyTv:
                            Intent privateIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            privateIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100");
                            Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100");
                            startActivity(privateIntent);
                            break;
                        case R.id.useTv:
                            Intent useIntent = new Intent(Login.this, WebViewTitleActivity.class);
                            useIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102");
                            Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102");
                            startActivity(useIntent);
                            break;
                        default:
                            break;
                    }
                }
            });
            privacyDialog.show();

            // A second chance to accept: cancel ends the app, while confirm does exactly what the
            // first dialog's confirm does.
            exitDialog = new MyDialog1(this, R.layout.dialog_3, new int[]{R.id.bt_quxiao, R.id.bt_queren});
            exitDialog.setOnCenterItemClickListener(new MyDialog1.OnCenterItemClickListener() {
                @Override
                public void OnCenterItemClick(MyDialog1 dialog, View view) {
                    switch (view.getId()) {
                        case R.id.bt_quxiao:
                            dialog.dismiss();
                            // Kills this process directly, so no activity teardown callbacks such
                            // as onDestroy run.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case R.id.bt_queren:
                            dialog.dismiss();
                            PreferenceStore.getInstance(Login.this).putBoolean(true, "isShow");
                            agreeCheckBox.setImageResource(R.drawable.checkbox_pressed_login);
                            agreed = true;
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Shared handler for the login, send-code, checkbox, password-login and link views registered
     * in initViews and initListeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login1:
                login();
                break;
            case R.id.button1:
                sendVerifyCode();
                break;
            // The flag and the drawable are always flipped together, so the image shows what
            // login() will check.
            case R.id.iv_login_02:
                if (agreed) {
                    agreeCheckBox.setImageResource(R.drawable.checkbox_normal_login);
                    agreed = false;
                } else {
                    agreeCheckBox.setImageResource(R.drawable.checkbox_pressed_login);
                    agreed = true;
                }
                break;
            // finish removes this screen, so pressing Back from the password login does not return
            // here.
            case R.id.password_login:
                Intent intent = new Intent(this,
                        PasswordLogin.class);
                startActivity(intent);
                finish();
                break;
            case R.id.platformTv:
                Intent platformIntent = new Intent(Login.this, WebViewTitleActivity.class);
                platformIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101");
                Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=101");
                startActivity(platformIntent);
                break;
            case R.id.privacyTv:
                Intent privateIntent = new Intent(Login.this, WebViewTitleActivity.class);
                privateIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100");
                Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=100");
                startActivity(privateIntent);
                break;
            case R.id.useTv:
                Intent useIntent = new Intent(Login.this, WebViewTitleActivity.class);
                useIntent.putExtra("linkUrl", "http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102");
                Log.d("Login", "linkUrl = http://api.agreements.example/privacy_agreement/dist/index.html?channelId=bq_9999&type=102");
                startActivity(useIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the raw, untrimmed field text without validation; the judge button checks first, but a
     * direct tap on the send button also reaches this method.
     */
    private void sendVerifyCode() {
        GetAuchCodeModel codeModel = new GetAuchCodeModel();
        codeModel.setTel(usernameEdit.getText().toString());

        final GetAuthCodeRequest authCodeRequest = new GetAuthCodeRequest(codeModel);
        authCodeRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                // Success needs both a successful request and a true "success" field; a missing or
                // non-boolean field throws, the exception is caught, and success stays false, so
                // the error dialog shows.
                if (AppUtils.isRequestSuccessful(request)) {

                    Boolean success = false;
                    try {
                        success = request.getResponseJson().getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        showToast("验证码已发送至您的手机，请注意查收");
                    } else {
                        showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        authCodeRequest.send(this);
    }

    private void login() {
        // Checks run in order, and the first failure shows a toast and stops; the values sent are
        // trimmed, so a code "123456 " passes as 6 characters.
        if (AppUtils.isBlank(usernameEdit.getText().toString().trim())) {
            showToast(getString(R.string.please_enter_email_text));
            return;
        }
        if (usernameEdit.getText().toString().trim().length() != 11) {
            showToast("手机号码不正确");
            return;
        }
        if (AppUtils.isBlank(codeEdit.getText().toString())) {
            showToast("请输入验证码");
            return;
        }
        if (codeEdit.getText().toString().trim().length() != 6) {
            showToast("验证码错误");
            return;
        }
        // Consent is checked last, so input errors are reported before the missing agreement.
        if (!agreed) {
            showToast("您还未同意隐私条款及服务协议！");
            return;
        }


        LoginRequestModel loginRequestModel = new LoginRequestModel();
        loginRequestModel.setUsername(usernameEdit.getText().toString().trim());
        loginRequestModel.setCode(codeEdit.getText().toString().trim());

        // Every path through the callback, including the caught JSON error, reaches hideLoading at
        // its end.
        showLoading();
        LoginCodeRequest codeRequest = new LoginCodeRequest(loginRequestModel);
        codeRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            // The reply carries appId and secret either at the top level or inside
                            // userSocialDriver, which also has usableGiveMoney and usableIntegral;
                            // optJSONObject returns null when the key is absent or not an object.
                            if (request.getResponseJson().optJSONObject("userSocialDriver") == null) {
                                UserModel.getInstance().setmAppId(request.getResponseJson().getInt("appId"));
                                UserModel.getInstance().setSecretKey(request.getResponseJson().getString("secret"));
                            } else {
                                JSONObject json = request.getResponseJson().getJSONObject("userSocialDriver");
                                UserModel.getInstance().setmAppId(json.getInt("appId"));
                                UserModel.getInstance().setSecretKey(json.getString("secret"));
                                UserModel.getInstance().setUsableGiveMoney(json.getString("usableGiveMoney"));
                                UserModel.getInstance().setUsableIntegral(json.getString("usableIntegral"));
                            }

                            // Saving before navigation lets the next launch's check in onCreate
                            // find appId and secret and skip this screen.
                            UserModel.getInstance().save();

                            startMainActivity();
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                    } catch (JSONException e) {
                        // A missing field throws here; values set before the throw stay in memory,
                        // but save and navigation are skipped.
                        showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), e.getLocalizedMessage());
                    }

                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
                hideLoading();
            }
        });
        codeRequest.send(this);

    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish takes the login screen off the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // sendCodeButton is always assigned, because initViews runs even when onCreate has already
        // started MainActivity; this call lets the countdown button clean up its timer.
        sendCodeButton.onDestroy();
    }
}
