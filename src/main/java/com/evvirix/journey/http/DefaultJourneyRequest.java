/*
 * Posts its parameters to ApiConfig.procOffboardTripUrl through the gzip-compressed
 * JourneyBaseRequest path. On success or failure the base class records the status and error
 * fields first, and only then is the listener notified; the retry override adds nothing.
 */
package com.evvirix.journey.http;

import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.payload.JsonPart;

import cz.msebera.android.httpclient.Header;

/**
 * 行程数据默认请求
 */

public class DefaultJourneyRequest extends JourneyBaseRequest
{
	public DefaultJourneyRequest(JsonPart params)
	{
		super(params);
		setUrlPath(ApiConfig.procOffboardTripUrl);
	}

	@Override
	public void onRetry3(int retryNo)
	{
		super.onRetry3(retryNo);
	}

	@Override
	public void onSuccess3(int statusCode, Header[] headers, byte[] responseBody)
	{
		super.onSuccess3(statusCode, headers, responseBody);
		notifyFinished();
	}

	@Override
	public void onFailure3(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
	{
		super.onFailure3(statusCode, headers, responseBody, error);
		notifyFinished();
	}
}
