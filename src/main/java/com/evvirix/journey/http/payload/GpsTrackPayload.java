/*
 * Turns one GPS record into a JSONObject with short keys: scalar fields first, then up to three
 * arrays built from the record's statistics, feature and acceleration lists. Doubles go in as
 * strings from fixed-pattern formatters, except accuracy and altitude, which are cast to int, and
 * zero acceleration axes. The record must be set before toJson runs, or nothing is written.
 */
package com.evvirix.journey.http.payload;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.evvirix.journey.model.AccelStats;
import com.evvirix.journey.model.GpsRecord;
import com.evvirix.journey.model.GpsSample;
import com.evvirix.journey.model.GravitySample;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GpsTrackPayload extends JsonPart{

    public GpsRecord gpsRecord;

    /**
     * The formatters use US symbols, so decimals carry a dot in every locale, and are per instance,
     * so they are not shared between threads here.
     */
    DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    DecimalFormat fiveDecimalFormat = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));
    DecimalFormat sixDecimalFormat = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    /**
     * A null argument leaves the current record unchanged, so this setter cannot clear it.
     */
    public void setGpsRecord(GpsRecord gpsRecord) {
        if(gpsRecord != null){
            this.gpsRecord = gpsRecord;
        }
    }
    @Override
    public void toJson(JSONObject json) throws JSONException {
        if(gpsRecord == null){
            return;
        }
        // pointType, sampleTime and systemTime go in with their own types, unformatted.
        json.put("tp",gpsRecord.pointType);
        json.put("saT",gpsRecord.sampleTime);
        // Coordinates get six decimals, e.g. 116.3974123 becomes "116.397412"; DecimalFormat
        // rounds half-even by default.
        json.put("lon",sixDecimalFormat.format(gpsRecord.longitude));
        json.put("lat",sixDecimalFormat.format(gpsRecord.latitude));
        // Heading, speed and acceleration value get one decimal, e.g. 12.36 becomes "12.4".
        json.put("ori",oneDecimalFormat.format(gpsRecord.orientation));
        json.put("spd",oneDecimalFormat.format(gpsRecord.speed));
        json.put("sN",gpsRecord.satelliteNum);
        // The cast truncates toward zero, so 12.9 gives 12 and -3.7 gives -3, sent as numbers
        // rather than strings.
        json.put("acu",(int)(gpsRecord.accuracy));
        json.put("alt",(int)(gpsRecord.altitude));
        json.put("sT",gpsRecord.systemTime);
        json.put("accV",oneDecimalFormat.format(gpsRecord.accelerationValue));
        // Each list is emitted only when it is non-null and non-empty, so for records without such
        // data the keys gS, gF and accE are absent rather than empty arrays.
        JSONArray jsonArray = new JSONArray();
        if(gpsRecord.statsList != null&&gpsRecord.statsList.size() > 0){
            for(AccelStats accelStats:gpsRecord.statsList){
                JSONObject jo = new JSONObject();
                jo.put("t",accelStats.time);
                // Every statistic gets five decimals, e.g. 0.0123456 becomes "0.01235".
                jo.put("mdX",fiveDecimalFormat.format(accelStats.medianX));
                jo.put("mnX",fiveDecimalFormat.format(accelStats.meanX));
                jo.put("q95X",fiveDecimalFormat.format(accelStats.q95X));
                jo.put("sdX",fiveDecimalFormat.format(accelStats.sdX));
                jo.put("mdY",fiveDecimalFormat.format(accelStats.medianY));
                jo.put("mnY",fiveDecimalFormat.format(accelStats.meanY));
                jo.put("q95Y",fiveDecimalFormat.format(accelStats.q95Y));
                jo.put("sdY",fiveDecimalFormat.format(accelStats.sdY));
                jo.put("mdZ",fiveDecimalFormat.format(accelStats.medianZ));
                jo.put("mnZ",fiveDecimalFormat.format(accelStats.meanZ));
                jo.put("q95Z",fiveDecimalFormat.format(accelStats.q95Z));
                jo.put("sdZ",fiveDecimalFormat.format(accelStats.sdZ));
                jo.put("magL",fiveDecimalFormat.format(accelStats.magnitude));
                jsonArray.put(jo);
            }
            json.put("gS",jsonArray);
        }
        JSONArray jsonArray2 = new JSONArray();
        if(gpsRecord.featureList != null&&gpsRecord.featureList.size() > 0){
            for(GpsSample gpsSample:gpsRecord.featureList){
                JSONObject jo = new JSONObject();
                jo.put("t",gpsSample.time);
                jo.put("eg",fiveDecimalFormat.format(gpsSample.energy));
                jo.put("etr",fiveDecimalFormat.format(gpsSample.entropy));
                jo.put("iqr",fiveDecimalFormat.format(gpsSample.iqr));
                jo.put("md",fiveDecimalFormat.format(gpsSample.median));
                jo.put("mn",fiveDecimalFormat.format(gpsSample.mean));
                jo.put("r",fiveDecimalFormat.format(gpsSample.range));
                jo.put("std",fiveDecimalFormat.format(gpsSample.std));
                jo.put("l1",fiveDecimalFormat.format(gpsSample.l1));
                jo.put("l2",fiveDecimalFormat.format(gpsSample.l2));
                jo.put("l3",fiveDecimalFormat.format(gpsSample.l3));
                jo.put("l4",fiveDecimalFormat.format(gpsSample.l4));
                jsonArray2.put(jo);

            }
            json.put("gF",jsonArray2);
        }
        JSONArray jsonArray3 = new JSONArray();
        if (gpsRecord.accelerationList != null && gpsRecord.accelerationList.size() > 0) {//手机传感器数据
            for (GravitySample gs : gpsRecord.accelerationList) {
                JSONObject jo = new JSONObject();
                jo.put("t", gs.time);
                // A zero axis goes in as its numeric value, any other value as a five-decimal
                // string, so x = 0 gives 0.0 while x = 1.234567 gives "1.23457"; readers of this
                // JSON see mixed types under the same key.
                jo.put("x", gs.x == 0 ? gs.x : fiveDecimalFormat.format(gs.x));
                jo.put("y", gs.y == 0 ? gs.y : fiveDecimalFormat.format(gs.y));
                jo.put("z", gs.z == 0 ? gs.z : fiveDecimalFormat.format(gs.z));
                jsonArray3.put(jo);
            }
            json.put("accE", jsonArray3);
        }
    }
}
