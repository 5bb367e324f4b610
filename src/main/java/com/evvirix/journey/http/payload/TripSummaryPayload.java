/*
 * Serializes one motion snapshot into short keys: time, duration and proximity unformatted, speed
 * with one decimal and quaternion components q2 to q4 with four, all with dot decimals. Nothing is
 * written until a snapshot is set.
 */
package com.evvirix.journey.http.payload;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.evvirix.journey.model.MotionSnapshot;

import org.json.JSONException;
import org.json.JSONObject;

public class TripSummaryPayload extends JsonPart{
    public MotionSnapshot summary;
    DecimalFormat speedFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    DecimalFormat quaternionFormat = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));

    /**
     * A null argument is ignored, so a snapshot once set cannot be cleared here.
     */
    public void setSummary(MotionSnapshot summary) {
        if(summary != null){
            this.summary = summary;
        }
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        if(summary == null){
            return;
        }
        json.put("t",summary.time);
        json.put("dur",summary.duration);
        json.put("spd",speedFormat.format(summary.speed));
        // Four decimals, e.g. 0.70710678 becomes "0.7071".
        json.put("q2",quaternionFormat.format(summary.q2));
        json.put("q3",quaternionFormat.format(summary.q3));
        json.put("q4",quaternionFormat.format(summary.q4));
        json.put("prox",summary.proximity);

    }

}
