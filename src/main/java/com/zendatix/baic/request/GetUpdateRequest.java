/*
 * Sends the request model to one fixed endpoint and reports back via the caller's callback.
 * Success and failure both run ApiRequest's handling first, log under GetUpdateRequest, and then
 * call notifyCallback with the filled fields.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class GetUpdateRequest extends ApiRequest {

    public GetUpdateRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.service.example/pjms/user/getAppVersion");
    }

    /**
     * Retries only log and set the status to -1; the callback runs once, on the final result.
     */
    @Override
    public void handleRetry(int retryNo )
    {
        super.handleRetry(retryNo);
        DebugLog.debug("GetUpdateRequest","onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        super.handleSuccess(statusCode, headers, response);
        DebugLog.debug("GetUpdateRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        DebugLog.debug("GetUpdateRequest", "onFailure");
        notifyCallback();
    }

}
