/*
 * Runs a two-step password reset by phone number. The first panel takes the phone number and an
 * SMS code, which is requested through the countdown button; the next button only checks the
 * inputs locally and then swaps to the second panel. The second panel takes the new password, and
 * resetPassword sends the phone number, password and code together. After a successful reset, a
 * logged-in user (app id other than -1 or 0) is logged out; otherwise the screen simply closes.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.ForgotPasswordRequest;
import com.zendatix.baic.request.GetForgetPasswordAuthCodeRequest;
import com.zendatix.baic.request.LogoutRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.CreateUserRequestModel;
import com.zendatix.baic.models.requestModels.GetAuchCodeModel;
import com.zendatix.baic.models.requestModels.LogoutRequestModel;
import com.zendatix.baic.ui_elements.TimeButton;
import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Countdown button whose click sends the SMS code request. It receives onCreate and onDestroy
     * calls alongside the activity.
     */
    private TimeButton sendCodeButton;
    private Button judgeButton;
    private EditText phoneEdit, authCodeEdit, newPasswordEdit;
    private TextView titleText;
    /**
     * The two step panels; exactly one is visible at a time, starting with getCodeLayout.
     */
    private RelativeLayout getCodeLayout, resetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        initViews(savedInstanceState);
        setupListeners();
    }
    private void initViews(Bundle savedInstanceState){

        sendCodeButton = (TimeButton)findViewById(R.id.button1);
        // Passes the saved state to the countdown button; this pairs with sendCodeButton.onDestroy
        // in onDestroy.
        sendCodeButton.onCreate(savedInstanceState);
        phoneEdit = (EditText) findViewById(R.id.et_login_username);
        authCodeEdit = (EditText) findViewById(R.id.et_auth_code);
        Button nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        findViewById(R.id.ib_left).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.txt_title);
        judgeButton = (Button) findViewById(R.id.bt_judge);
        getCodeLayout = (RelativeLayout) findViewById(R.id.re_get_code);
        resetLayout = (RelativeLayout) findViewById(R.id.re_reset);
        getCodeLayout.setVisibility(View.VISIBLE);
        resetLayout.setVisibility(View.GONE);
        newPasswordEdit = (EditText) findViewById(R.id.et_password_rest);
        findViewById(R.id.btn_uploud).setOnClickListener(this);
    }
    private void setupListeners(){
        titleText.setText("忘记密码");
        // Sets the labels and a countdown length of 60 * 1000 = 60000 ms.
        sendCodeButton.setTextAfter("秒后重新发送").setTextBefore("发送验证码").setLenght(60 * 1000);
        sendCodeButton.setOnClickListener(this);
        judgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The blank check uses the trimmed text, but the length check below uses the raw
                // text, so surrounding spaces count toward the 11 characters.
                if (AppUtils.isBlank(phoneEdit.getText().toString().trim())) {
                    showToast(getString(R.string.please_enter_email_text));
                    return;
                }
                if(phoneEdit.getText().toString().length()==11) {
                    // The click is forwarded only while the button shows its idle label, so this
                    // path cannot request a new code during the countdown.
                    if (sendCodeButton.getText().equals("发送验证码")) {
                        sendCodeButton.performClick();
                    }
                }else{
                    showToast("手机号码不正确");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.btn_next:
                // Checks run in order: blank phone, phone not 11 characters, blank code. The first
                // failure shows its toast and stops.
                final String firstStepCode = authCodeEdit.getText().toString();
                if (AppUtils.isBlank(phoneEdit.getText().toString().trim())) {
                    showToast("请输入手机号码");
                    return;
                }else if(phoneEdit.getText().toString().length()!=11) {
                    showToast("手机号码不正确");
                    return;
                }else if(AppUtils.isBlank(firstStepCode)) {
                    showToast("请输入验证码");
                    return;
                }
                else {
                    // The code is checked by the server together with the new password.
                    getCodeLayout.setVisibility(View.GONE);
                    resetLayout.setVisibility(View.VISIBLE);
                    titleText.setText("密码重置");
                }
                break;
            case R.id.button1:
                // Requests an SMS code for whatever is in the phone field. This path does not
                // check the number itself, and the request is not marked as signed.
                GetAuchCodeModel model = new GetAuchCodeModel();
                model.setTel(phoneEdit.getText().toString());
                GetForgetPasswordAuthCodeRequest getForgetPasswordAuthCodeRequest = new GetForgetPasswordAuthCodeRequest(model);
                getForgetPasswordAuthCodeRequest.setCallback(new ApiRequest.RequestCallback() {
                    @Override
                    public void onComplete(ApiRequest request) {
                        if (!AppUtils.isRequestSuccessful(request)) {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                            return;
                        }
                        JSONObject response = request.getResponseJson();
                        // Stays false if getBoolean throws, and in that case nothing is shown to
                        // the user.
                        Boolean success = false;
                        try {
                            success = response.getBoolean("success");
                            if (success) {
                                showToast("验证码已发送至您的手机，请注意查收");
                            } else {
                                showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                getForgetPasswordAuthCodeRequest.send(this);
                break;
            case R.id.btn_uploud:
                // Blank and out-of-range passwords share the same message. The accepted length is
                // 6 to 12 characters after trimming, so a 5-character password is rejected and a
                // 12-character one is accepted.
                if (AppUtils.isBlank(newPasswordEdit.getText().toString().trim())) {
                    showToast("密码长度为6~12个字节");
                    return;
                } else if(newPasswordEdit.getText().toString().trim().length()<6||newPasswordEdit.getText().toString().trim().length()>12){
                    showToast("密码长度为6~12个字节");
                    return;
                }else{
                    resetPassword();
                    // The break sits inside the else because the other two branches return.
                    break;
                }
        }


    }

    /**
     * Sends the phone number, new password and code in one unsigned request, with a loading
     * indicator that the callback hides at its end whatever the outcome. On success the user sees
     * a toast, and then either the screen closes or logout runs, depending on the app id.
     */
    private void resetPassword(){
        CreateUserRequestModel model = new CreateUserRequestModel();
        model.setTel(phoneEdit.getText().toString());
        model.setmPassword(newPasswordEdit.getText().toString());
        model.setCode(authCodeEdit.getText().toString());
        showLoading();
        ForgotPasswordRequest  forgotPasswordRequest = new ForgotPasswordRequest(model);
        forgotPasswordRequest.setCallback(new ApiRequest.RequestCallback() {
            // Starts false, so a response whose success key cannot be read falls through to the
            // error dialog.
            private Boolean success = false;
            @Override
            public void onComplete(ApiRequest request) {
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        success = request.getResponseJson().getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(success){
                        showToast("密码已经更新成功，\n请重新登陆");
                        // An app id of -1 or 0 is treated as no one being logged in, so there is
                        // no session to end.
                        if(UserModel.getInstance().getmAppId() == -1 || UserModel.getInstance().getmAppId() == 0){
                            finish();
                        }else{
                            logout();
                        }
                    } else {
                        showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
                hideLoading();
            }
        });

        forgotPasswordRequest.send(this);
    }
    /**
     * Sends a signed logout for the current app id. Whenever success parses, AppUtils.logoutUser
     * runs, even when success is false (after the error dialog), so the local session ends either
     * way. A failed request or an unreadable success key leaves the session in place.
     */
    private void logout() {
        LogoutRequestModel logoutRequestModel = new LogoutRequestModel();
        logoutRequestModel.setAppId(UserModel.getInstance().getmAppId());
        LogoutRequest logoutRequest = new LogoutRequest(logoutRequestModel);
        logoutRequest.setSigned(true);
        logoutRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                hideLoading();
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                        } else {
                            showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                        }
                        AppUtils.logoutUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        logoutRequest.send(this);
    }
    @Override
    protected void onDestroy() {
        // Pairs with the onCreate call made on the countdown button in initViews.
        sendCodeButton.onDestroy();
        super.onDestroy();
    }
}
