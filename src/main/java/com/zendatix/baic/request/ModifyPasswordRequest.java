/*
 * Sends its request model to the change password endpoint through ApiRequest, which does the
 * sending itself. Success and failure each run the superclass handler, write a debug line and then
 * call notifyCallback; a retry is passed to the superclass and logged without calling
 * notifyCallback.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class ModifyPasswordRequest extends ApiRequest {

    public ModifyPasswordRequest(BaseRequestModel baseModel) {
        super(baseModel);
        setUrl("https://api.telematics.example/api_bq/login/changepassword");
    }

    @Override
    public void handleRetry(int retryNo) {
        super.handleRetry(retryNo);
        DebugLog.debug("ModifyPasswordRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("ModifyPasswordRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("ModifyPasswordRequest", "onFailure");
        // A failed password change still calls notifyCallback, so the caller is told the request
        // has ended whatever the result.
        notifyCallback();
    }


}
