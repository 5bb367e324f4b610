/*
 * Sends its request model to the user login endpoint through ApiRequest. Each outcome runs the
 * superclass handler, writes a debug line, then calls notifyCallback, so callers hear back on
 * success and on failure; retries are logged but do not call notifyCallback.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class LoginCodeRequest extends ApiRequest{

    public LoginCodeRequest(BaseRequestModel baseRequestModel) {
        super(baseRequestModel);
        // LoginRequest sets this same URL, so the debug tag is the only thing that tells the two
        // apart in the logs.
        setUrl("https://api.telematics.example/api_bq/login/loginuser");
    }

    @Override
    public void handleRetry(int retryNo) {
        super.handleRetry(retryNo);
        DebugLog.debug("LoginCodeRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("LoginCodeRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("LoginCodeRequest", "onFailure");
        notifyCallback();
    }
}
