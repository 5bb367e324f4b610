/*
 * Writes the real-name body from six string fields: appId as text, the three photo file names, and
 * the holder's name and ID number. Only the file names travel in this body, not the image data.
 * Fields that were never set are null and are dropped by JSONObject.put.
 */
package com.zendatix.baic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SIM卡实名认证: the holder's name and ID number, and the file names of the three photos sent by
 * FTP (ID front, ID back, photo holding the ID). The appId is given as text.
 */
public class UnirealNameRegRequestModel extends BaseRequestModel {

    private String appId;
    private String pic1;
    private String pic2;
    private String facePic;
    private String userName;
    private String idCard;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // appId is a String here, unlike the int used by the other request models, so it is
        // written as a JSON string.
        jsonObject.put("appId", appId);
        jsonObject.put("pic1", pic1);
        jsonObject.put("pic2", pic2);
        jsonObject.put("facePic", facePic);
        jsonObject.put("userName", userName);
        jsonObject.put("idCard", idCard);
    }

    @Override
    public void describeModel() {

    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public void setFacePic(String facePic) {
        this.facePic = facePic;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }
}
