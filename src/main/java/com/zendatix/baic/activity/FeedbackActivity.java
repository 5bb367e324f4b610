/*
 * Collects free-text feedback and posts it to the server. Pressing OK runs submitFeedback, which
 * rejects blank text, Base64-encodes the text, sends it signed with the user's app id and closes
 * the screen once the server reports success.
 */
package com.zendatix.baic.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.request.AddFeedbackRequest;
import com.zendatix.baic.request.ApiRequest;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.FeedbackRequestModel;
import com.zendatix.baic.utilities.AppUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private Button okButton;
    private EditText feedbackText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        feedbackText = (EditText) findViewById(R.id.et_feedback);
        okButton = (Button) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading indicator for the whole request and hides it first thing in the callback, so
     * every outcome clears it. Success closes the screen. A false success flag shows a toast and
     * keeps the text so the user can retry. A failed request shows the server's error description.
     */
    public void submitFeedback() {
        if (AppUtils.isBlank(feedbackText.getText().toString())) {
            showToast("反馈内容不能为空");
            return;
        }

        FeedbackRequestModel feedbackRequestModel = new FeedbackRequestModel();
        feedbackRequestModel.setAppId(UserModel.getInstance().getmAppId());
        // Base64.DEFAULT splits its output into lines and ends it with a newline. The regex
        // removes all whitespace and any '*', which Base64 never emits, so the result is one
        // continuous string. getBytes uses the platform default charset.
        feedbackRequestModel.setComment(Base64.encodeToString(feedbackText.getText().toString().getBytes(), Base64.DEFAULT).replaceAll("[\\s*\t\n\r]", ""));
        AddFeedbackRequest addFeedbackRequest = new AddFeedbackRequest(feedbackRequestModel);
        addFeedbackRequest.setSigned(true);
        showLoading();
        addFeedbackRequest.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onComplete(ApiRequest request) {
                hideLoading();
                if (AppUtils.isRequestSuccessful(request)) {
                    try {
                        Boolean success = request.getResponseJson().getBoolean("success");
                        if (success) {
                            showToast("提交成功！");
                            finish();
                        } else {
                            showToast("网络异常，请稍后再试");
                        }
                    } catch (Exception e) {
                        // A response without a boolean success key ends here: nothing is shown and
                        // the screen stays open.
                        e.printStackTrace();
                    }
                } else {
                    showAlertDialog(SDApplication.getInstance().getString(R.string.error_text), request.getErrorDescription());
                }
            }
        });
        addFeedbackRequest.send(this);
    }
}
