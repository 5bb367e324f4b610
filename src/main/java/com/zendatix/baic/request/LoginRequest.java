package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

/**
 * 说明:  普通登录
 */
public class LoginRequest extends ApiRequest {

    public LoginRequest(BaseRequestModel baseRequestModel) {
        super(baseRequestModel);
        // Uses the same endpoint as LoginCodeRequest. The two classes differ only in the log tag;
        // the fields the caller puts in the model tell the server which login this is.
        setUrl("https://api.telematics.example/api_bq/login/loginuser");
    }

    @Override
    public void handleRetry(int retryNo) {
        super.handleRetry(retryNo);
        DebugLog.debug("LoginRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("LoginRequest", "onSuccess");
        // The callback is always notified last, once per outcome, whether the call succeeded or
        // failed.
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("LoginRequest", "onFailure");
        notifyCallback();
    }
}
