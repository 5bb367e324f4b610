/*
 * Serializes an order-confirmation request: setters fill the token, application id, order id and
 * order timestamp, and addToJSONObject copies them into a JSONObject the caller supplies. The
 * timestamp is held and sent as a string, with no parsing or checking.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmOrderRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String orderId;
    private String orderTimeStamp;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public void setOrderTimeStamp(String orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Sent only when AppUtils.isBlank returns false for the token.
        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // The integer becomes text only for this check: null turns into "null", so the tested
        // string is never empty.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // Both order fields are always put; a null value makes org.json omit that key instead of
        // storing a null.
        jsonObject.put("orderId", orderId);
        jsonObject.put("orderTimeStamp", orderTimeStamp);
    }

    @Override
    public void describeModel() {

    }
}
