/*
 * Posts the request model to one fixed endpoint and passes the outcome to the caller's callback.
 * Both final handlers run ApiRequest's parsing and status handling first, log under
 * GetJnyTotalInfoRequest, and only then call notifyCallback.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class GetJnyTotalInfoRequest extends ApiRequest {

    public GetJnyTotalInfoRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.service.example/api_bq/home/getjnytotalinfo");
    }

    /**
     * Retries only log and set the status to -1; the callback waits for success or failure.
     */
    @Override
    public void handleRetry(int retryNo )
    {
        super.handleRetry(retryNo);
        DebugLog.debug("GetJnyTotalInfoRequest","onRetry");

    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        super.handleSuccess(statusCode, headers, response);
        DebugLog.debug("GetJnyTotalInfoRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        DebugLog.debug("GetJnyTotalInfoRequest", "onFailure");
        notifyCallback();
    }

}
