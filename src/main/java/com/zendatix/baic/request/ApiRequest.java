/*
 * Wraps one JSON HTTP call. A subclass sets the endpoint in its constructor, and the caller may
 * turn on signing, a loading dialog and a callback before calling send. send merges fixed channel
 * fields with the request model's fields, can append an HMAC-SHA1 signature, and posts the body
 * through AsyncHttpClient. The anonymous response handler routes results to the overridable
 * handleSuccess, handleFailure and handleRetry, which store the status and parse the body, then
 * dismisses any dialog in a finally block. Subclasses call notifyCallback after the parent handler
 * has run.
 */
package com.zendatix.baic.request;

import android.content.Context;
import android.widget.Toast;

import com.zendatix.baic.R;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.BaseRequestModel;
import com.zendatix.baic.ui_elements.LoadingDialog;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;
import com.zendatix.baic.utilities.DeviceUtils;
import com.zendatix.baic.utilities.HmacSha1Util;
import com.zendatix.baic.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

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

public class ApiRequest {
    public static boolean debugMode;

    /**
     * Receives the request itself when a subclass calls notifyCallback; a JSONException thrown by
     * onComplete is caught and printed there, not passed on.
     */
    public interface RequestCallback {
        void onComplete(ApiRequest request) throws JSONException;
    }

    /**
     * Supplies the endpoint-specific fields, which are merged into the body after the fixed
     * channel fields.
     */
    private BaseRequestModel requestModel;
    /**
     * responseJson is set only when a reply body parses on success; failures never touch it, so a
     * fresh request that fails keeps it null. requestJson is set by send.
     */
    private JSONObject responseJson, requestJson, failureJson;
    private int statusCode;
    private String responseText;
    private int httpMethod;
    private String lastUrl, url;
    private String failureText;

    /**
     * Lets the anonymous handler reach the outer request; calls made through it still dispatch to
     * subclass overrides.
     */
    private final ApiRequest self = this;

    /**
     * A new client is built on every send call.
     */
    AsyncHttpClient client;

    private Header[] headers;
    private boolean signed;
    private boolean showLoading;
    private LoadingDialog loadingDialog;
    RequestCallback callback;

    AsyncHttpResponseHandler responseHandler;
    /**
     * Filled only by checkResponseError after a successful reply parses, so on a failure it keeps
     * its previous value, 0 for a new request.
     */
    private int errorCode;
    private String errorDescription;

    // 账号已在其他设备登录
    public static final int ERROR_LOGGED_IN_ELSEWHERE = 102;

    /**
     * Milliseconds handed to each client that send creates; it is static, so every request shares
     * it.
     */
    private static int timeoutMs = 15000;

    /**
     * The handler is built once here and reused by every send of this object.
     */
    public ApiRequest(BaseRequestModel requestModel) {
        this.requestModel = requestModel;
        // 2 表示 POST，其余为 GET
        httpMethod = 2;
        initResponseHandler();
    }

    public JSONObject getResponseJson() {
        return responseJson;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void send(Context context) {
        client = new AsyncHttpClient();
        //设置请求time-out
        client.setTimeout(timeoutMs);
        // With no endpoint set, send returns before building anything, so no dialog, handler or
        // callback runs.
        if(url==null)
            return;

        JSONObject obj = new JSONObject();
        try {
            // If building throws, obj stays the empty object created above and is still sent.
            obj = buildBaseParams();
            // Signing needs both the signed flag and a non-blank secret key; otherwise the body
            // goes out without a signature field.
            if (!AppUtils.isBlank(UserModel.getInstance().getSecretKey()) && signed) {
                String stringToSign = "";
                Iterator<String> iterator = obj.keys();
                // The keys are copied into a list so they can be sorted; only values go into the
                // signed string, joined in key order.
                ArrayList<String> checkedKeys=new ArrayList<String>();
                while (iterator.hasNext()){
                    checkedKeys.add(iterator.next());
                }
                //key 排序
                Collections.sort(checkedKeys);

                // For {"b":true,"a":"x y"} the sorted keys give a then b, so stringToSign is "xy"
                // + "True" = "xyTrue". Numbers and other values are appended in their string form.
                for (String key : checkedKeys ){
                    Object value = obj.get(key);
                    if (value instanceof String){
                        if(((String) value).contains("/Date(")){
                            // For "/Date(123)/" (length 11), substring(6, 9) yields "123", which
                            // is read as epoch milliseconds and reformatted as yyyyMMddHHmmss in
                            // the default time zone.
                            String temp=((String) value).substring(6,((String) value).length()-2);
                            SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                            value=format.format(new Date(Long.parseLong(temp)));
                        }
                        // Spaces are removed before URL encoding, so "a b" is signed as "ab"; the
                        // value stored in obj is not changed.
                        value=URLEncoder.encode(((String) value).replaceAll(" ",""), "UTF-8");
                    }
                    else if (value instanceof Boolean){
                        if((Boolean)value)value="True";
                        else value="False";
                    }
                    stringToSign+= value;
                }

                DebugLog.debug("stringToSign ",stringToSign);
                // The signature is added after the string is built, so it never covers itself.
                obj.put("signature", HmacSha1Util.hmacSha1Hex(stringToSign, UserModel.getInstance().getSecretKey()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        lastUrl = url;

        DebugLog.debug("Request "+this.getClass().getName() , url+": " + obj.toString());

        // Keeps the exact body that is sent, including any signature.
        this.requestJson = obj;

        StringEntity entity = null;
        try {
            // If the entity can't be built, the method returns before any dialog is shown, and no
            // callback follows.
            entity = new StringEntity(obj.toString(), ContentType.APPLICATION_JSON);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        entity.setContentType(new BasicHeader("Content-Type", "application/json"));
        // Shown on the sender's screen until the answer or failure has been handled.
        if (showLoading) {
            loadingDialog = new LoadingDialog(context, R.style.Dialog_Translucent);
            loadingDialog.show();
        }
        if (httpMethod == 2){
            // The client gets the application context, while the dialog above uses the caller's
            // context.
            client.post(context.getApplicationContext(), url, entity, "application/json", responseHandler);
        } else {
            client.get(context.getApplicationContext(), url, entity, "application/json", responseHandler);
        }
    }

    /**
     * channel and channelId are constants, uuid comes from AppConfig.channelSuffix, and the
     * request model's fields are added last.
     */
    public JSONObject buildBaseParams() throws JSONException {
        JSONObject obj = new JSONObject();
        if(!AppConfig.channelSuffix.equals("")) {
            obj.put("uuid", AppConfig.channelSuffix);
        }else {
            DeviceUtils.getDeviceUuid();
            obj.put("uuid",AppConfig.channelSuffix);

        }
        obj.put("channel","beiqipingjiaCompany");
        obj.put("channelId","bq_9999");
        // 合并请求模型的参数
        requestModel.addToJSONObject(obj);
        return obj;
    }



    /**
     * The finally blocks dismiss the dialog even if a handler throws. onRetry leaves the dialog
     * alone, so it stays up across retries.
     */
    private void initResponseHandler(){
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    self.handleSuccess(statusCode, headers, response);
                } finally {
                    self.hideLoading();
                }
            }

            @Override
            public void onFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
                try {
                    self.handleFailure(statusCode, headers, response, error);
                } finally {
                    self.hideLoading();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                self.handleRetry(retryNo);
            }
        };
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * statusCode reads -1 from a retry until the final success or failure overwrites it.
     */
    public void handleRetry(int retryNo) {
        this.statusCode = -1;
    }

    /**
     * Subclasses must call this before notifyCallback, because it fills statusCode, responseText,
     * responseJson and the error fields.
     */
    public void handleSuccess(int statusCode, Header[] headers, byte[] response)
    {
        this.statusCode = statusCode;
        this.headers = headers;

        // With a null body, responseText keeps its earlier value (null for a fresh request), and
        // the parse below then runs only on that earlier text.
        if (response != null) {
            try {
                responseText = new String(response, "UTF-8");
                // Escaping every % and + first keeps them through decoding: "50%" becomes "50%25"
                // and decodes back to "50%", and "+86" stays "+86" instead of " 86".
                responseText=responseText.replace("%","%25").replace("+","%2B");
                responseText= URLDecoder.decode(responseText,"UTF-8");
                DebugLog.debug("Request "+ getClass().getName() , responseText);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }

        if (responseText != null) {
            try {
                // A body that isn't a JSON object leaves responseJson and the error fields
                // unchanged, since the exception is only printed.
                responseJson = new JSONObject(responseText);
                checkResponseError();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void handleFailure (int statusCode, Header[] headers, byte[] response, Throwable error) {
        this.statusCode = statusCode;
        this.headers = headers;

        if (response != null) {
            try {
                failureText = new String(response, "UTF-8");
                // No escaping happens here first, so a '+' decodes to a space ("+86" becomes "
                // 86"). A malformed % sequence throws IllegalArgumentException, which is caught,
                // leaving failureText as the raw UTF-8 text.
                failureText= URLDecoder.decode(failureText,"UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
            }
        }

        if(failureText!=null){
            try {
                failureJson = new JSONObject(failureText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A fixed toast is shown only when a throwable is passed; a failure with just a status
        // code shows none.
        if (error != null) {
            DebugLog.debugWithThrowable("ApiRequest","Error with request",error);
            ToastUtil.show(SDApplication.getContext(), "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01\u8bf7\u68c0\u67e5\u7f51\u7edc");
        }
    }

    /**
     * Only subclass handlers call this, after their parent handler has run; without a callback it
     * does nothing.
     */
    public void notifyCallback()
    {
        if (callback != null)
        {
            try {
                callback.onComplete(self);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    //检查返回json时状态是否异常
    public void checkResponseError(){
        // When the reply lacks those keys, errorCode becomes -1 and errorDescription becomes "".
        if(responseJson!=null){
            setErrorCode(getResponseJson().optInt("errorCode",-1));
            setErrorDescription(getResponseJson().optString("errorDescription",""));
        }

        //用户在其他设备登录
        if(getErrorCode()== ERROR_LOGGED_IN_ELSEWHERE){
            // When UserModel reports app id -1, the method returns before logging out or showing
            // the toast.
            if(UserModel.getInstance().getmAppId()==-1) return;
            AppUtils.logoutUser();
            Toast.makeText(SDApplication.getContext(), "\u8be5\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u60a8\u9700\u8981\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
        }

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = AppConfig.apiServer.isEmpty() || url == null ? url : url.replaceFirst("^[a-z]+://[^/]+", AppConfig.apiServer);
    }

    /**
     * error errorDescription getter & setter
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) { this.errorDescription = errorDescription; }

    /**
     * Read only in send, so it must be set before calling it.
     */
    public void setSigned(boolean setsignature){
        this.signed=setsignature;
    }

    /**
     * Read only in send; the dialog is built from the context passed there.
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

}
