/*
 * Calls one of four period summary endpoints under ApiConfig.drivingUrl, chosen by the
 * constructor's type, each with "V3" appended by setUrlPath. Responses are parsed by
 * SignedJourneyRequest before the listener is notified, on success and failure alike.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.payload.JsonPart;

import cz.msebera.android.httpclient.Header;

/**
 * 按周/月/年/日统计
 */

public class SummaryByPeriodRequest extends SignedJourneyRequest
{
    public SummaryByPeriodRequest(JsonPart params, int type)
    {
        super(params);
        // 0 selects the week, 1 month, 2 year and 3 day summary. Any other value leaves urlPath
        // null, so send returns without posting and the listener is never called.
        switch (type)
        {
            case 0:
                setUrlPath(ApiConfig.drivingUrl + "getWeekSummary");
                break;
            case 1:
                setUrlPath(ApiConfig.drivingUrl + "getMonthSummary");
                break;
            case 2:
                setUrlPath(ApiConfig.drivingUrl + "getYearSummary");
                break;
            case 3:
                setUrlPath(ApiConfig.drivingUrl + "getDaySummary");
                break;
            default:
                break;
        }

    }

    @Override
    public void onRetry2(int retryNo)
    {
        super.onRetry2(retryNo);
    }

    @Override
    public void onSuccess2(int statusCode, Header[] headers, byte[] bytes)
    {
        super.onSuccess2(statusCode, headers, bytes);
        notifyFinished();
    }

    @Override
    public void onFailure2(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
    {
        super.onFailure2(statusCode, headers, bytes, throwable);
        notifyFinished();
    }
}
