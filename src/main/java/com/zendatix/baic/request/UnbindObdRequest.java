/*
 * Ties ApiRequest to the endpoint that removes the bound device. Success and failure both end in
 * notifyCallback after the base handling, so the callback runs either way and must check whether
 * the removal succeeded.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class UnbindObdRequest extends ApiRequest
{
    public UnbindObdRequest(BaseRequestModel requestModel)
    {
        super(requestModel);
        this.setUrl("https://api.drive-service.example/api_bq/extend/removedevice");
    }

    @Override
    public void handleRetry(int retryCount)
    {
        super.handleRetry(retryCount);
        // Log lines from this class use the tag UnBindOBDRequest, not the class name.
        DebugLog.debug("UnBindOBDRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("UnBindOBDRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("UnBindOBDRequest", "onFailure");
        notifyCallback();
    }

}
