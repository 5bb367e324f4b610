/*
 * Builds the request that asks for a verification code for a phone number: setTel stores the
 * number, and addToJSONObject writes it together with a fixed system id. describeModel logs the
 * number between begin and end markers.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 */

public class GetAuchCodeModel extends BaseRequestModel {

    private String tel;
    /**
     * Always sent under the key "sysId", whatever tel holds.
     */
    private String sysid = "IMEI_AND00000002";
    private String appid = "1010";

    public GetAuchCodeModel() {
        this.tel = "";
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The phone number is left out when blank, but sysId below is still written.
        if (!AppUtils.isBlank(this.tel)) {
            jsonObject.put("tel", this.tel);
        }
        jsonObject.put("sysId", sysid);
    }

    @Override
    public void describeModel() {
        DebugLog.logMessage("GetAuchCodeModel ", "================ BEGIN =================");
        DebugLog.logMessage("GetAuchCodeModel", "tel: " + tel);
        DebugLog.logMessage("GetAuchCodeModel", "================== END =================");

    }
}
