/*
 * Calls ApiConfig.drivingUrl plus "getPagingJourneyList", posted as "getPagingJourneyListV3"
 * because of setUrlPath. Each outcome is parsed by SignedJourneyRequest before the listener is
 * notified, and retries leave everything except the zeroed status code alone.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.payload.JsonPart;

import cz.msebera.android.httpclient.Header;

/**
 * 行程分页列表
 */

public class PagingJourneyListRequest extends SignedJourneyRequest
{
    public PagingJourneyListRequest(JsonPart params)
    {
        super(params);
        setUrlPath(ApiConfig.drivingUrl+"getPagingJourneyList");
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
