/*
 * Sends its request model to the new car information endpoint through ApiRequest and adds only the
 * URL. Success and failure each run the superclass handler first and then call notifyCallback; a
 * retry goes only to the superclass and does not call notifyCallback here.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

public class NewCarInfoRequest extends ApiRequest{

    public NewCarInfoRequest(BaseRequestModel baseRequestModel) {
        super(baseRequestModel);
        setUrl("https://api.telematics.example/api_bq/extend/newCarInfo");
    }
    @Override
    public void handleRetry(int retryNo) {
        super.handleRetry(retryNo);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.handleSuccess(statusCode, headers, responseBody);
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.handleFailure(statusCode, headers, responseBody, error);
        notifyCallback();
    }
}
