/*
 * Sends the request model to a fixed endpoint and passes the result to the caller's callback. Each
 * handler runs ApiRequest's parsing first, logs under the tag BindOBDRequest, then calls
 * notifyCallback, so status, JSON and error fields are ready.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class BindObdRequest extends ApiRequest {

    public BindObdRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.service.example/api_bq/extend/adddevice");
    }

    /**
     * A retry only sets the status to -1 and logs; the callback waits for the final result.
     */
    @Override
    public void handleRetry(int retryNo )
    {
        super.handleRetry(retryNo);
        DebugLog.debug("BindOBDRequest","onRetry");

    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        super.handleSuccess(statusCode, headers, response);
        DebugLog.debug("BindOBDRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        DebugLog.debug("BindOBDRequest", "onFailure");
        notifyCallback();
    }

}
