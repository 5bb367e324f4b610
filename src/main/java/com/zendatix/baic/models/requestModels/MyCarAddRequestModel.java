/*
 * Builds a request to add a car: setters fill carNo, carBand, carSerious, vCode, eCode, saleId and
 * appId, and addToJSONObject copies them into the given JSONObject. Only appId and vCode are
 * checked for blanks first; the other fields are put as they stand.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarAddRequestModel extends BaseRequestModel {

    private String carNo;
    private String carBand;
    private String carSerious;
    private String vCode;
    private String eCode;
    private String saleId;
    private Integer appId;

    public String getCarBand() {
        return carBand;
    }

    public void setCarBand(String carBand) {
        this.carBand = carBand;
    }

    public String getCarSerious() {
        return carSerious;
    }

    public void setCarSerious(String carSerious) {
        this.carSerious = carSerious;
    }

    public String getSaleId() {
        return saleId;
    }

    public void setSaleId(String saleId) {
        this.saleId = saleId;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getvCode() {
        return vCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // A null appId concatenates to "null", so this test sees a non-empty string.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        if (!AppUtils.isBlank(vCode)) {
            jsonObject.put("vCode", vCode);
        }
        // These five keys are put unconditionally: an empty string is sent as "", while a null
        // value makes org.json omit the key.
        jsonObject.put("carNo", carNo);
        jsonObject.put("carBand", carBand);
        jsonObject.put("carSerious", carSerious);
        jsonObject.put("eCode", eCode);
        jsonObject.put("saleId", saleId);
    }

    @Override
    public void describeModel() {

    }
}
