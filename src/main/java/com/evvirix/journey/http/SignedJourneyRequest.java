/*
 * Sends signed JSON POST requests and records the server's status, error code and description. A
 * subclass constructor sets the endpoint, and every path gains a "V3" suffix. send builds
 * channelId, userId and the caller's parameters, signs their sorted values with the configured
 * secret key and posts the JSON. Library callbacks go through self to onSuccess2, onFailure2 and
 * onRetry2, which subclasses override to call notifyFinished after the base handling.
 */
package com.evvirix.journey.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evvirix.journey.http.util.RequestSigner;
import com.evvirix.journey.http.payload.JsonPart;
import com.evvirix.journey.utils.JourneyConfig;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SignedJourneyRequest
{
    public static boolean enabled = false;
    private AsyncHttpClient httpClient;
    /**
     * A per-instance timeout of 60,000 ms (60 s), applied to each new client in send.
     */
    private int timeout = 60 * 1000;
    private int requestType;
    /**
     * 服务器返回的状态码
     */
    private int statusCode;
    /**
     * 服务器返回的头部
     */
    private Header[] headers;

    private AsyncHttpResponseHandler responseHandler;

    private RequestFinishedListener listener;

    /**
     * 请求地址
     */
    private String urlPath;
    private JsonPart params;

    private String requestUrl;
    private JSONObject requestJson;

    private String responseText;
    private String rawResponse;
    private JSONObject responseJson;
    private JSONObject errorJson;

    private int errorCode;
    private String errorDescription;

    /**
     * The anonymous handler calls back into self, so calls reach subclass overrides of the *2
     * methods.
     */
    private final SignedJourneyRequest self = this;

    public JSONObject getResponseJson()
    {
        return responseJson;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public interface RequestFinishedListener
    {
        void requestFinished(SignedJourneyRequest request);
    }

    /**
     * requestType is set to 2, but send posts regardless of it. The response handler exists before
     * the subclass sets its URL.
     */
    public SignedJourneyRequest(JsonPart params)
    {
        this.params = params;
        requestType = 2;

        initResponseHandler();
    }

    /**
     * 设置响应监听
     *
     * @param listener
     */
    public void setListener(RequestFinishedListener listener)
    {
        this.listener = listener;
    }

    public void send(Context context)
    {
        // A fresh client is made for each send. With no urlPath nothing is posted, so no callback
        // runs and the listener is never notified.
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(timeout);

        if (urlPath == null)
        {
            return;
        }

        // If buildParams throws, this empty object is what gets sent, without a signature.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject = buildParams();

            String secretParams = "";
            Iterator<String> itr = jsonObject.keys();


            // Keys are copied out before signing, so the signature field added inside the loop is
            // not part of its own input. Collections.sort orders them by UTF-16 code unit, so
            // uppercase letters sort before lowercase ones.
            ArrayList<String> keySet = new ArrayList<>();
            while (itr.hasNext())
            {
                keySet.add(itr.next());
            }

            Collections.sort(keySet);

            // Each value is normalized and appended in key order. Example: channelId "c", flag
            // true and userId "a b" give "c" + "True" + "ab" = "cTrueab". Numbers and other types
            // append their toString.
            for (String key :
                    keySet)
            {
                Object object=jsonObject.get(key);
                if (object instanceof String)
                {
                    // A value containing "/Date(" is read as milliseconds between the 6-character
                    // "/Date(" prefix and the 2-character ")/" suffix, then formatted as
                    // yyyyMMddHHmmss in the default locale and time zone. Text there that does not
                    // parse throws NumberFormatException, which the catches below do not handle.
                    if (((String) object).contains("/Date("))
                    {
                        String data=((String) object).substring(6,((String) object).length()-2);
                        object=new SimpleDateFormat( "yyyyMMddHHmmss",  Locale.getDefault()).format(new Date(Long.parseLong(data)));
                    }

                    // All spaces are removed before UTF-8 URL encoding, so "a b" becomes "ab" and
                    // "x/y" becomes "x%2Fy". Only the signing input changes; the sent JSON keeps
                    // the original string.
                    object=URLEncoder.encode(((String)object).replaceAll(" ",""),"UTF-8");

                }
                else if(object instanceof Boolean){
                    // Booleans enter the signature as "True" or "False" rather than Java's
                    // lowercase form.
                    if ((Boolean) object)
                    {
                        object="True";
                    }else{
                        object="False";
                    }

                }
                secretParams=secretParams+object;
                // put replaces the signature after every key, so once the loop ends it covers all
                // sorted values.
                jsonObject.put("signature",RequestSigner.sign(secretParams,JourneyConfig.journeyConfigData.secretKey));
            }
        } catch (JSONException e)
        {
            // A JSON or encoding error is only printed. Sending goes on with whatever jsonObject
            // holds, which may lack a signature or carry one covering only the values before the
            // failure.
            e.printStackTrace();
        } catch (UnsupportedEncodingException e)
        {

            e.printStackTrace();
        }

        requestUrl = urlPath;
        requestJson = jsonObject;

        StringEntity se = null;
        try
        {
            // The entity is declared as application/json, and the next line sets the same
            // Content-Type header explicitly.
            se = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
		se.setContentType(new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json"));

        //POST请求
        httpClient.post(context.getApplicationContext(), urlPath, se, "application/json", responseHandler);

    }

    /***
     * 构建请求参数
     */
    public JSONObject buildParams() throws JSONException
    {
        // channelId and userId from the shared config go in first, so params can add keys or
        // overwrite them.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channelId",JourneyConfig.journeyConfigData.channelId);
        jsonObject.put("userId",JourneyConfig.journeyConfigData.userId);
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
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                self.onSuccess2(statusCode, headers, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error)
            {
                self.onFailure2(statusCode, headers, bytes, error);
            }

            @Override
            public void onRetry(int retryNo)
            {
                self.onRetry2(retryNo);


            }
        };
    }

    /**
     * 重试时，statusCode清零
     *
     * @param retryNo
     */
    public void onRetry2(int retryNo)
    {
        this.statusCode = 0;
    }

    /**
     * The body is handled as in JourneyBaseRequest: escaping % and + before decoding leaves the
     * text as received, e.g. "50%+" becomes "50%25%2B" and decodes back to "50%+". A body that is
     * not JSON leaves responseJson and the error fields unchanged.
     */
    public void onSuccess2(int statusCode, Header[] headers, byte[] bytes)
    {
        this.statusCode = statusCode;
        this.headers = headers;

        if (bytes != null)
        {
            try
            {
                responseText = new String(bytes, "UTF-8");

                // 先转义%和+，URL解码后正文保持原样
                responseText = responseText.replace("%", "%25").replace("+", "%2B");
                responseText = URLDecoder.decode(responseText, "UTF-8");
            } catch (UnsupportedEncodingException ue)
            {
                ue.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }

        }
        if (responseText != null)
        {
            try
            {
                responseJson = new JSONObject(responseText);
                parseErrorFields();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The body is URL-decoded directly, so "+" turns into a space, and a malformed "%" sequence
     * keeps the undecoded text. errorJson is stored, but errorCode and errorDescription are not
     * set on failure.
     */
    public void onFailure2(int statusCode, Header[] headers, byte[] bytes, Throwable throwable)
    {
        this.statusCode = statusCode;
        this.headers = headers;

        if (bytes != null)
        {
            try
            {
                rawResponse = new String(bytes, "UTF-8");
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
                errorJson = new JSONObject(rawResponse);

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void notifyFinished()
    {
        if (listener != null)
        {
            listener.requestFinished(this);
        }
    }

    /**
     * errorCode falls back to 0 and errorDescription to an empty string when the response lacks
     * them.
     */
    public void parseErrorFields()
    {
        if (responseJson != null)
        {
            setErrorCode(getResponseJson().optInt("errorCode", 0));
            setErrorDescription(getResponseJson().optString("errorDescription", ""));
        }
    }

    /**
     * Every path gets "V3" appended, e.g. drivingUrl + "getSummary" becomes drivingUrl +
     * "getSummaryV3". A null argument yields the string "nullV3", not null.
     */
    public void setUrlPath(String urlPath)
    {
        this.urlPath = urlPath + "V3";
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }
}
