/*
 * Lets a signed-in user change their password and then signs them out. Submit validates both
 * fields locally and sends a signed change request with the trimmed passwords. On success it calls
 * logout, whose callback clears the local session through AppUtils.logoutUser unless reading the
 * success flag throws. Back finishes the screen and the forgot-password link opens the reset
 * screen.
 */
package com.zendatix.baic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.LogoutRequestModel;
import com.zendatix.baic.models.requestModels.ModifyPasswordRequestModel;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.request.LogoutRequest;
import com.zendatix.baic.request.ModifyPasswordRequest;
import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;

public class ModifyPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton;
    private Button submitButton;
    private TextView forgetPasswordLink;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypassword);
        bindViews();
        // bindListeners uses the buttons looked up in bindViews, so the order matters. The
        // forgot-password link gets its listener in bindViews instead.
        bindListeners();
    }

    private void bindViews() {
        forgetPasswordLink = (TextView) this.findViewById(R.id.tv_forgetPsd);
        forgetPasswordLink.setOnClickListener(this);
        backButton = (ImageButton) this.findViewById(R.id.imgbtn_left);
        submitButton = (Button) this.findViewById(R.id.btn_logon);

        oldPasswordInput = (EditText) this.findViewById(R.id.et_login_password_old);
        newPasswordInput = (EditText) this.findViewById(R.id.et_login_password1);

    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forgetPsd:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;

            case R.id.imgbtn_left:
                this.finish();
                break;

            // Checks stop at the first failure: blank old password, blank new password, then new
            // password length after trim outside 6 to 12. For example "abc12" (5) is rejected and
            // "abc123" (6) passes; the old password's length is not checked.
            case R.id.btn_logon:
                if (AppUtils.isBlank(oldPasswordInput.getText().toString())) {
                    showToast("请输入原密码！");
                } else if (AppUtils.isBlank(newPasswordInput.getText().toString())) {
                    showToast("请输入新密码！");
                } else if (newPasswordInput.getText().toString().trim().length() < 6 || newPasswordInput.getText().toString().trim().length() > 12) {
                    showToast("密码长度为6~12个字节");
                } else {
                    ModifyPasswordRequestModel requestModel = new ModifyPasswordRequestModel();
                    requestModel.setAppId(UserModel.getInstance().getmAppId());
                    // Both passwords are sent trimmed, matching the trimmed length check above.
                    requestModel.setPassword(oldPasswordInput.getText().toString().trim());
                    requestModel.setNewpassword(newPasswordInput.getText().toString().trim());

                    ModifyPasswordRequest request = new ModifyPasswordRequest(requestModel);
                    request.setSigned(true);

                    // The success path hides this in two places: in this callback and again in
                    // logout's callback.
                    showLoading();

                    request.setCallback(new ApiRequest.RequestCallback() {
                        @Override
                        public void onComplete(ApiRequest request) {
                            hideLoading();
                            if (AppUtils.isRequestSuccessful(request)) {
                                // success handling
                                Boolean isSuccess = false;
                                try {
                                    isSuccess = request.getResponseJson().getBoolean(
                                            "success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (isSuccess) {
                                    showToast("密码已更新成功，请重新登录");
                                    // Logout is started only after the server confirms the change,
                                    // so a rejected change keeps the user signed in.
                                    logout();

                                } else {
                                    showAlertDialog(SDApplication.getInstance().getString(
                                            R.string.error_text), request
                                            .getErrorDescription());
                                }
                            } else {
                                // error handling
                                showAlertDialog(SDApplication.getInstance().getString(
                                        R.string.error_text), request
                                        .getErrorDescription());

                            }
                        }
                    });
                    request.send(ModifyPasswordActivity.this);
                }

                break;
        }

    }

    /**
     * Sends a signed logout for the current app id. Its callback decides whether the local session
     * is cleared.
     */
    private void logout() {

        LogoutRequestModel requestModel = new LogoutRequestModel();

        requestModel.setAppId(UserModel.getInstance().getmAppId());

        LogoutRequest request = new LogoutRequest(requestModel);
        request.setSigned(true);
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                hideLoading();
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        if (!request.getResponseJson().getBoolean("success")) {
                            showAlertDialog(SDApplication.getInstance().getString(
                                    R.string.error_text), request
                                    .getErrorDescription());
                        }
                        // Runs even when the server reports failure, after its error has been
                        // shown, so the local session is cleared either way. Only a failed request
                        // or an exception leaves the session in place.
                        AppUtils.logoutUser();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(
                            R.string.error_text), request
                            .getErrorDescription());
                }
            }
        });
        request.send(ModifyPasswordActivity.this);
    }

}
