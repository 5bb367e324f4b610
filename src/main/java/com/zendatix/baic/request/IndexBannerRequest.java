/*
 * Ties ApiRequest to the index-banner endpoint. Success and failure both reach notifyCallback
 * after the base handling, so the registered callback fires whatever the outcome and must check
 * it; retries only defer to ApiRequest.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

public class IndexBannerRequest extends ApiRequest {
    public IndexBannerRequest(BaseRequestModel requestModel)
    {
        super(requestModel);
        this.setUrl("https://api.drive-service.example/api_bq/socialdriver/getindexbanner");

    }

    @Override
    public void handleRetry(int retryCount) {
        super.handleRetry(retryCount);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] bytes) {
        super.handleSuccess(statusCode, headers, bytes);
        // notifyCallback follows super so the base handling of the bytes happens before the
        // callback runs.
        notifyCallback();

    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        super.handleFailure(statusCode, headers, bytes, throwable);
        notifyCallback();
    }
}
