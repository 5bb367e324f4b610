/*
 * Ties ApiRequest to the history system-message endpoint. Each handler defers to the ApiRequest
 * implementation first and then calls notifyCallback on both success and failure, so one callback
 * must tell the two outcomes apart.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

public class HistorySysMsgRequest extends ApiRequest {
    public HistorySysMsgRequest(BaseRequestModel requestModel) {
        super(requestModel);
        this.setUrl("https://api.drive-service.example/api_bq/home/gethistorysysmsg");
    }

    @Override
    public void handleRetry(int retryCount) {
        super.handleRetry(retryCount);
    }
    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        // notifyCallback comes after super so the callback runs only once the base class has
        // handled the response.
        notifyCallback();
    }
    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        notifyCallback();
    }

}
