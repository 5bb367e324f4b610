/*
 * Sends the request model to one fixed endpoint and reports back through the caller's callback.
 * Each final handler lets ApiRequest record the status and parse the body, logs under
 * GetAuchCodeForgetpasswordRequest, and then calls notifyCallback.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class GetForgetPasswordAuthCodeRequest extends ApiRequest {

    public GetForgetPasswordAuthCodeRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.service.example/api_bq/login/smssendtofindpw");
    }

    @Override
    public void handleRetry(int retryNo )
    {
        super.handleRetry(retryNo);
        DebugLog.debug("GetAuchCodeForgetpasswordRequest","onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        super.handleSuccess(statusCode, headers, response);
        DebugLog.debug("GetAuchCodeForgetpasswordRequest", "onSuccess");
        notifyCallback();
    }

    /**
     * Failures reach the callback too; since the parent leaves responseJson alone here, the
     * callback checks it for null.
     */
    @Override
    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        DebugLog.debug("GetAuchCodeForgetpasswordRequest", "onFailure");
        notifyCallback();
    }

}
