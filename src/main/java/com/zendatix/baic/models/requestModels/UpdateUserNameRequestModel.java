/*
 * Writes the nickname change as appId and nickName. The name is sent as set, and a null name
 * leaves the key out because JSONObject.put drops null values; describeModel is empty.
 */
package com.zendatix.baic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称: the user and the new nickname, sent by UpdateUserNameRequest.
 */
public class UpdateUserNameRequestModel extends BaseRequestModel {

    private int appId;
    private String nickName;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("appId", appId);
        jsonObject.put("nickName", nickName);
    }

    @Override
    public void describeModel() {

    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
