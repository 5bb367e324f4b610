/*
 * Serializes one phone sample into a JSONObject: the time as is, speed with one decimal and the x,
 * y and z axes with five, formatted with US symbols so the decimal mark is a dot. While no sample
 * is set, toJson writes nothing.
 */
package com.evvirix.journey.http.payload;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.evvirix.journey.model.PhoneSample;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerationPayload extends JsonPart{
    public PhoneSample sample;
    DecimalFormat oneDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    DecimalFormat fiveDecimalFormat = new DecimalFormat("0.00000", new DecimalFormatSymbols(Locale.US));

    /**
     * A null argument is ignored, so an earlier sample stays in place and cannot be cleared here.
     */
    public void setSample(PhoneSample sample) {
        if(sample != null){
            this.sample = sample;
        }
    }

    @Override
    public void toJson(JSONObject json) throws JSONException {
        if(sample == null){
            return;
        }
        json.put("t",sample.time);
        json.put("spd",oneDecimalFormat.format(sample.speed));
        json.put("x",fiveDecimalFormat.format(sample.x));
        json.put("y",fiveDecimalFormat.format(sample.y));
        json.put("z",fiveDecimalFormat.format(sample.z));
    }
}
