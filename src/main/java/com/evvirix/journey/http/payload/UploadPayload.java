/*
 * Assembles one upload body: each GPS, trip-summary and acceleration payload writes into its own
 * fresh JSONObject, and those objects form three arrays, while a numeric matrix becomes nested
 * arrays. Device and journey fields come from the static JourneyConfig holders. A signature over
 * these fields and the array lengths is added last under s.
 */
package com.evvirix.journey.http.payload;

import com.evvirix.journey.http.util.RequestSigner;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.JourneyConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPayload extends JsonPart{
    public ArrayList<GpsTrackPayload> gpsList = new ArrayList<>();
    public ArrayList<TripSummaryPayload> callList = new ArrayList<>();
    public ArrayList<AccelerationPayload> gravityList = new ArrayList<>();
    public double[][] dataMatrix;

    @Override
    public void toJson(JSONObject json) throws JSONException {
        // Null lists are replaced by empty ones on the payload itself; an empty list still yields
        // an empty array under its key.
        if(gpsList == null){
            gpsList = new ArrayList<>();
        }
        JSONArray gpsMatrix = new JSONArray();
        for (GpsTrackPayload gpsTrackPayload:gpsList){
            JSONObject jo = new JSONObject();
            // An element whose own record is null writes nothing and leaves an empty object in the
            // array, which still counts toward the signed length.
            gpsTrackPayload.toJson(jo);
            gpsMatrix.put(jo);
        }
        if(callList == null){
            callList = new ArrayList<>();
        }
        JSONArray callMatrix = new JSONArray();
        for (TripSummaryPayload callPayload:callList){
            JSONObject jo = new JSONObject();
            callPayload.toJson(jo);
            callMatrix.put(jo);
        }
        if(gravityList == null){
            gravityList = new ArrayList<>();
        }
        JSONArray gravityMatrix = new JSONArray();
        for (AccelerationPayload gravityPayload:gravityList){
            JSONObject jo = new JSONObject();
            gravityPayload.toJson(jo);
            gravityMatrix.put(jo);
        }
        JSONArray dataArr = new JSONArray();
        // A null matrix gives an empty array under laMod; org.json rejects NaN or infinite entries
        // with a JSONException.
        if(dataMatrix != null){
            for (double[] da:dataMatrix){
                JSONArray da2 = new JSONArray();
                for (double d:da){
                    da2.put(d);
                }
                dataArr.put(da2);
            }
        }
        // Defaults created here are stored in the static fields, so they persist for every later
        // caller in the process.
        if(JourneyConfig.phoneInfoData == null){
            JourneyConfig.phoneInfoData = new PhoneInfo();
        }
        if(JourneyConfig.journeyConfigData == null){
            JourneyConfig.journeyConfigData = new JourneyConfigData();
        }


        json.put("cC",JourneyConfig.phoneInfoData.callCount);
        // Integer division drops the remainder, e.g. 125999 ms becomes 125.
        json.put("cT",JourneyConfig.phoneInfoData.callTime/1000L);
        json.put("callMatrix",callMatrix);
        json.put("chId",JourneyConfig.journeyConfigData.channelId);
        json.put("dId",JourneyConfig.phoneInfoData.deviceId);
        json.put("dOS",JourneyConfig.phoneInfoData.deviceOs);
        json.put("dTp",JourneyConfig.phoneInfoData.deviceType);
        json.put("graMatrix",gravityMatrix);
        json.put("laMod",dataArr);
        json.put("mT",gpsMatrix);
        json.put("pNo",JourneyConfig.journeyConfigData.licenseNum);
        json.put("sdV",JourneyConfig.phoneInfoData.sdkVersion);
        json.put("syV",JourneyConfig.phoneInfoData.systemVersion);
        json.put("uC",JourneyConfig.phoneInfoData.userCode);
        json.put("uId",JourneyConfig.journeyConfigData.userId);
        json.put("vin",JourneyConfig.journeyConfigData.vin);

        // Parts follow the order of the keys above, and arrays contribute only their lengths, so
        // changing an element's content leaves the signature unchanged while reordering or adding
        // a part changes it; e.g. callCount 3 and callTime 125000 start the text with "3125".
        String signedText = ""+JourneyConfig.phoneInfoData.callCount+(JourneyConfig.phoneInfoData.callTime/1000L)+callMatrix.length()+JourneyConfig.journeyConfigData.channelId+JourneyConfig.phoneInfoData.deviceId+JourneyConfig.phoneInfoData.deviceOs+JourneyConfig.phoneInfoData.deviceType+gravityMatrix.length()+dataArr.length()+gpsMatrix.length()+JourneyConfig.journeyConfigData.licenseNum+JourneyConfig.phoneInfoData.sdkVersion+JourneyConfig.phoneInfoData.systemVersion+JourneyConfig.phoneInfoData.userCode+JourneyConfig.journeyConfigData.userId+JourneyConfig.journeyConfigData.vin;
        String s = RequestSigner.sign(signedText,JourneyConfig.journeyConfigData.secretKey);

        json.put("s",s);
    }
}
