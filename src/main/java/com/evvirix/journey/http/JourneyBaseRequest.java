/*
 * Sends a request as a gzip-compressed JSON POST and turns the answer into a status, error code
 * and description. The constructor stores the parameters and builds the response handler; a
 * subclass sets the URL, and a caller sets a listener and calls send. The library's callbacks
 * reach onSuccess3, onFailure3 and onRetry3 through self, so subclass overrides run. The base
 * class records results but never calls notifyFinished; subclasses call it after super.
 */
package com.evvirix.journey.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.http.payload.JsonPart;
import com.evvirix.journey.utils.GzipUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyBaseRequest
{
	public static boolean enabled;
	/**
	 * 请求超时，默认60秒
	 */
	private static int timeout = 60 * 1000;
	/**
	 * 请求地址
	 */
	private String urlPath;
	/**
	 * 请求参数
	 */
	private JsonPart params;
	/**
	 * 请求类型，目前只支持post
	 */
	private int requestType;
	/**
	 * 发起请求的地址
	 */
	private String requestUrl;
	/**
	 * 请求json对象
	 */
	private JSONObject requestJson;
	/**
	 * 响应字符串
	 */
	private String responseText;
	/**
	 * 错误时的原始响应
	 */
	private String rawResponse;
	/**
	 * 响应json对象
	 */
	private JSONObject responseJson;
	/**
	 * 错误时的json对象
	 */
	private JSONObject errorJson;
	/**
	 * 响应状态码
	 */
    private int statusCode;
	/**
	 * 服务器返回的头部
	 */
	private Header[] headers;
	/**
	 * 错误码
	 */
    private int errorCode;
	/**
	 * 错误描述
	 */
    private String errorDescription;
	/**
	 * 请求监听
	 */
	BaseRequestFinishedListener listener;

    AsyncHttpClient httpClient;

	AsyncHttpResponseHandler responseHandler;

    /**
     * The anonymous handler calls back into self, so calls dispatch to subclass overrides of the
     * *3 methods.
     */
    private final JourneyBaseRequest self = this;

    /**
     * requestType is always 2, which send treats as POST. The handler is built here so it exists
     * before any send.
     */
    public JourneyBaseRequest(JsonPart params) {
        this.params = params;
        this.requestType = 2;

        initResponseHandler();
    }

	/**
	 * 获取响应code
	 *
	 * @return
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * 设置响应监听
	 * @param listener
	 */
	public void setListener(BaseRequestFinishedListener listener) {
		this.listener = listener;
	}

    public void send(Context context) {
        // Each send builds a fresh client with the gzip Content-Encoding header, the version
        // header 4 and the shared 60-second timeout. With no urlPath it returns before posting, so
        // no callback and no listener notification follow.
        httpClient = new AsyncHttpClient();
		httpClient.addHeader("Content-Encoding","gzip");
		httpClient.addHeader("version","4");
		httpClient.setTimeout(timeout);

        if (urlPath == null) {
            return;
        }

        // If buildParams throws, the empty object made here is what gets compressed and sent.
        JSONObject jsonObject=new JSONObject();
		try {
			jsonObject= buildParams();
		} catch (JSONException e) {
			e.printStackTrace();
		}

        requestUrl = urlPath;
        requestJson = jsonObject;

		ByteArrayEntity se = null;
		try {
			// The body is the bytes GzipUtil.compress returns for the JSON text. If compression
			// throws, send stops without posting.
			se = new ByteArrayEntity(GzipUtil.compress(jsonObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		//POST请求
        if (requestType == 2) {
            httpClient.post(context, urlPath, se, "x-application/x-gzip", responseHandler);
        }

    }

	/***
	 * 构建请求参数
	 */
	public JSONObject buildParams() throws JSONException {
		// Only what params appends is included; no channel or user fields are added here.
		JSONObject jsonObject = new JSONObject();
		params.appendParams(jsonObject);
		return jsonObject;
	}

	/**
	 * 初始化响应handler
	 */
	private void initResponseHandler()
	{
		responseHandler = new AsyncHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode,  Header[] headers, byte[] responseBody)
			{
				self.onSuccess3(statusCode, headers, responseBody);
			}

			@Override
			public void onFailure(int statusCode,  Header[] headers, byte[] responseBody, Throwable error)
			{
				self.onFailure3(statusCode, headers, responseBody, error);
			}

			@Override
			public void onRetry(int retryNo)
			{
				self.onRetry3(retryNo);
			}
		};
	}
	/**
	 * 重试时，statusCode清零
	 * @param retryNo
	 */
	public void onRetry3(int retryNo) {
		this.statusCode = 0;
	}

	/**
	 * Records the status and headers, decodes the body to text, then parses it as JSON.
	 * parseResponse runs whether or not parsing succeeded, so errorCode is always set when there
	 * is response text.
	 */
	public void onSuccess3(int statusCode,  Header[] headers, byte[] responseBody)
	{
		this.statusCode = statusCode;
		this.headers = headers;

		if (responseBody != null)
		{
			try
			{
				responseText = new String(responseBody,"UTF-8");

				// 先转义%和+，URL解码后正文保持原样
				responseText = responseText.replace("%", "%25").replace("+", "%2B");
				// Example: "a+b%20" is escaped to "a%2Bb%2520" and decodes back to "a+b%20".
				responseText = URLDecoder.decode(responseText, "UTF-8");
			}catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}

		}
		// With a null body, responseText keeps its earlier value (null on the first call). Parsing
		// is then skipped and the error fields stay unchanged.
		if (responseText != null)
		{
			try {
				responseJson = new JSONObject(responseText);
				parseResponse(responseText);
			} catch (JSONException e) {
				e.printStackTrace();
				// 不是JSON时没有响应对象，错误码为101
				parseResponse(responseText);
			}
		}
	}

	/**
	 * 解析响应中的状态码和描述
	 * @param response
	 */
	public void parseResponse(String response){
		// The argument is not read; the result depends on responseJson alone. A parsed object
		// gives "status" (0 when absent) and "message" ("success" when absent).
		if (responseJson != null)
		{
			setErrorCode(responseJson.optInt("status", 0));
			setErrorDescription(responseJson.optString("message","success"));
		}else{
			setErrorCode(101);
			setErrorDescription("ResponseObject == null");
		}
	}

	/**
	 * Unlike onSuccess3, the body is URL-decoded without escaping, so "+" becomes a space and
	 * "%xx" sequences are decoded. A malformed sequence throws IllegalArgumentException, which is
	 * caught and leaves the undecoded text in rawResponse.
	 */
	public void onFailure3( int statusCode,  Header[] headers, byte[] responseBody,
			Throwable error)
	{
		this.statusCode = statusCode;
		this.headers = headers;

		if (responseBody != null)
		{
			try
			{
				rawResponse = new String(responseBody, "UTF-8");
				rawResponse = URLDecoder.decode(rawResponse, "UTF-8");

			} catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
			} catch (IllegalArgumentException e1)
			{
				e1.printStackTrace();
			}

		}

		if (rawResponse != null)
		{
			try
			{
				// errorJson is only stored. parseResponse below reads responseJson, so codes in a
				// failure body never reach errorCode.
				errorJson = new JSONObject(rawResponse);

			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (error != null) {
			Log.i("JourneyBaseRequest", "Error with request", error);
		}
		// 失败时没有响应对象，错误码为101
		parseResponse(rawResponse);
	}

    /**
     * Subclasses call this after the super callback, so the listener sees fields that are already
     * set.
     */
    public void notifyFinished()
    {
        if (listener != null)
        {
            listener.onFinished(this);
        }
    }

	/**
	 * 请求监听
	 */
	public interface BaseRequestFinishedListener
	{
		void onFinished(JourneyBaseRequest request);
	}

    public void setUrlPath(String urlPath)
    {
        this.urlPath = urlPath;
    }

	/**
	 * 获取请求json对象
	 * @return
	 */
    public JSONObject getRequestJson(){
        return requestJson;
    }

    public JSONObject getResponseJson(){
        return responseJson;
    }

	/**
	 * 获取状态码
	 * @return
	 */
    public int getErrorCode() {
        return errorCode;
    }

	/**
	 * 设置状态码
	 * @param errorCode
	 */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

	/**
	 * 获取错误描述
	 * @return
	 */
    public String getErrorDescription() {
        return errorDescription;
    }

	/**
	 * 设置错误描述
	 * @param errorDescription
	 */
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
