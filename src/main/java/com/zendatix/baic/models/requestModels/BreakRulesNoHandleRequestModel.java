/*
 * Builds the payload of a traffic-violation lookup: the public fields carry car, owner and city
 * details, and addToJSONObject writes each non-blank string under a key spelled like its field.
 * Callers may set fields directly or through the getters and setters, and both routes reach the
 * same state. syncFlag and appId start at "0" and 0 and deviceToken at "", so a fresh instance
 * still sends syncFlag.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakRulesNoHandleRequestModel extends BaseRequestModel {

    public String idNum;
    public String carNo;
    public String owner;
    public String vCode;
    public String eCode;
    public String cityName;
    public String cityCode;
    /**
     * This default is sent unless the caller changes it; syncFlag is the one field written without
     * a blank check.
     */
    public String syncFlag = "0";
    public Integer appId = 0;
    /**
     * Starts as an empty string rather than null, and the blank check in addToJSONObject decides
     * whether it is sent.
     */
    public String deviceToken = "";

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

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

    /**
     * Keys match the field names exactly, including the casing of eCode and vCode. Each string is
     * added only when AppUtils.isBlank returns false for it, so a blank field adds no key instead
     * of an empty one.
     */
    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // With the default appId of 0 the tested text is "0"; a null appId gives "null".
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        if (!AppUtils.isBlank(carNo)) {
            jsonObject.put("carNo", carNo);
        }
        if (!AppUtils.isBlank(cityCode)) {
            jsonObject.put("cityCode", cityCode);
        }
        if (!AppUtils.isBlank(cityName)) {
            jsonObject.put("cityName", cityName);
        }
        if (!AppUtils.isBlank(owner)) {
            jsonObject.put("owner", owner);
        }
        if (!AppUtils.isBlank(idNum)) {
            jsonObject.put("idNum", idNum);
        }
        if (!AppUtils.isBlank(eCode)) {
            jsonObject.put("eCode", eCode);
        }
        if (!AppUtils.isBlank(vCode)) {
            jsonObject.put("vCode", vCode);
        }
        // Written unconditionally; if syncFlag has been set to null, org.json leaves the key out.
        jsonObject.put("syncFlag", syncFlag);
    }

    @Override
    public void describeModel() {

    }
}
