/*
 * Writes the car edit body: appId plus plate, engine code and owner. An empty string is sent as a
 * value, while a field left null is left out by JSONObject.put, so the two cases reach the server
 * differently. describeModel does nothing.
 */
package com.zendatix.baic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改车辆信息: plate, engine number and owner; an empty text clears that field.
 */
public class MyCarEditRequestModel extends BaseRequestModel {

    private int appId;
    private String carNo;
    private String eCode;
    private String owner;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("appId", appId);
        jsonObject.put("carNo", carNo);
        jsonObject.put("eCode", eCode);
        jsonObject.put("owner", owner);
    }

    @Override
    public void describeModel() {

    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
}
