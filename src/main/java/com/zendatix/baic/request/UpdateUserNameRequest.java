/*
 * Ties ApiRequest to the endpoint that updates the user's details. The handlers log under the
 * UpdateUserNameRequest tag and call notifyCallback after the base handling on both success and
 * failure, so the callback must check the outcome itself.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class UpdateUserNameRequest extends ApiRequest {
    public UpdateUserNameRequest(BaseRequestModel requestModel) {
        super(requestModel);
        this.setUrl("https://api.drive-service.example/api_bq/login/updateuserdetails");
    }

    @Override
    public void handleRetry(int retryCount) {
        super.handleRetry(retryCount);
        DebugLog.debug("UpdateUserNameRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // super runs first so the base class has processed the response before the callback reads
        // it.
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("UpdateUserNameRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("UpdateUserNameRequest", "onFailure");
        notifyCallback();
    }

}
