/*
 * Builds a journey-suggestion request from an application id and a start date held as a string.
 * addToJSONObject copies both into the given JSONObject.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程建议
 */
public class JourneySuggestionRequestModel extends BaseRequestModel {

    private Integer appId;
    private String startDate;

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // A null appId turns into the text "null" here, so the tested string is never empty.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // startDate is sent as given, with no parsing; org.json omits the key when it is null.
        jsonObject.put("startDate", startDate);
    }

    @Override
    public void describeModel() {

    }
}
