/*
 * Ties ApiRequest to one of three journey-score endpoints, chosen by the type passed to the
 * constructor. The handlers log under one tag and call notifyCallback on both success and failure
 * after the base handling, so the callback must check the outcome itself.
 */
package com.zendatix.baic.request;

import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.utilities.DebugLog;

import cz.msebera.android.httpclient.Header;

public class JourneyScoreRequest extends ApiRequest
{
    /**
     * The three private final ints have constant initialisers, so they are compile-time constants
     * that the switch can use as case labels.
     */
    private final int weeklyType = 0; // weekly type
    private final int monthlyType = 1; // monthly type
    private final int yearlyType = 2; // yearly type

    public JourneyScoreRequest(BaseRequestModel requestModel, int type)
    {
        super(requestModel);
        // 0 selects the weekly endpoint, 1 the monthly and 2 the yearly. For example, type 1 sets
        // the monthly-score URL. Any other value matches no case, so this constructor sets no URL.
        switch (type) {
            case weeklyType: // weekly type
                this.setUrl("https://api.drive-service.example/api_bq/jny/getweeklyscore");
                break;

            case monthlyType: // monthly type
                this.setUrl("https://api.drive-service.example/api_bq/jny/getmonthlyscore");
                break;

            case yearlyType: // yearly type
                this.setUrl("https://api.drive-service.example/api_bq/jny/getyearlyscore");
                break;
        }
    }

    @Override
    public void handleRetry(int retryCount)
    {
        super.handleRetry(retryCount);
        DebugLog.debug("WMY_JourneyRequest", "onRetry");
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] responseBody)
    {
        super.handleSuccess(statusCode, headers, responseBody);
        DebugLog.debug("WMY_JourneyRequest", "onSuccess");
        notifyCallback();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
    {
        super.handleFailure(statusCode, headers, responseBody, error);
        DebugLog.debug("WMY_JourneyRequest", "onFailure");
        notifyCallback();
    }

}
