/*
 * Builds a paged journey-list request that defaults to the first page with four items and takes
 * its device token from UserModel at construction. addToJSONObject writes the paging values and
 * the token, and adds appId only when it differs from 0.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJourneyListFourRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;

    /**
     * PageNum is 1 and PageSize is 4 unless the setters change them.
     */
    public GetJourneyListFourRequestModel() {
        deviceToken = UserModel.getInstance().getmDeviceToken();
        appId = 0;
        PageNum = 1;
        PageSize = 4;
    }

    public Integer getPageNum() {
        return PageNum;
    }

    public void setPageNum(Integer pageNum) {
        PageNum = pageNum;
    }

    public Integer getPageSize() {
        return PageSize;
    }

    public void setPageSize(Integer pageSize) {
        PageSize = pageSize;
    }

    private Integer PageNum;
    private Integer PageSize;

    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // appId is unboxed for the comparison, so a null set through setAppId throws
        // NullPointerException here; a value of 0 means the key is omitted.
        if (appId != 0) {
            jsonObject.put("appId", appId);
        }
        // The keys are lowercase "pageNum" and "pageSize" even though the fields start with a
        // capital; a null page value is dropped by org.json.
        jsonObject.put("pageNum", PageNum);
        jsonObject.put("pageSize", PageSize);
        jsonObject.put("deviceToken", deviceToken);
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }
}
