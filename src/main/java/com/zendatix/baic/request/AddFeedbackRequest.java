/*
 * Sends a request model to one fixed endpoint and reports the outcome through the caller's
 * callback. Both result handlers let ApiRequest parse the reply first and then call
 * notifyCallback, so the callback sees the stored status and JSON.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

public class AddFeedbackRequest extends ApiRequest {

    public AddFeedbackRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.service.example/api_bq/home/addFeedback");
    }

    @Override
    public void handleRetry(int retryNo )
    {
        super.handleRetry(retryNo);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        super.handleSuccess(statusCode, headers, response);
        notifyCallback();
    }

    /**
     * The callback also runs on failure, where getResponseJson() may still be null, so callers
     * check it before reading.
     */
    @Override
    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        super.handleFailure(statusCode, headers, response, error);
        notifyCallback();
    }

}
