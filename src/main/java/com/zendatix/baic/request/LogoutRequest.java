/*
 * Sends its request model to the logout endpoint through ApiRequest. Success and failure each run
 * the superclass handler, write a debug line and then call notifyCallback; a retry is passed to
 * the superclass and logged but does not call notifyCallback.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class LogoutRequest extends ApiRequest {
    public LogoutRequest(BaseRequestModel baseRequestModel) {
        super(baseRequestModel);
        setUrl("https://api.telematics.example/api_bq/login/logout");
    }

    @Override
    public void handleRetry(int retryNo) {
        super.handleRetry(retryNo);
        DebugLog.debug("LogoutRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("LogoutRequest", "onSuccess");
        // notifyCallback comes after the superclass handler, so it runs only once the base class
        // has handled the response.
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("LogoutRequest", "onFailure");
        notifyCallback();
    }
}
