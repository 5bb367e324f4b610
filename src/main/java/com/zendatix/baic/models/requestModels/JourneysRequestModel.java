/*
 * Builds a journey query for a time window, with the application id and device token read from
 * UserModel when the object is built. The single-date constructors widen the date to a calendar
 * month and encode both bounds as "/Date(ms)/" strings. The two-date constructor stores the bounds
 * as plain seconds. addToJSONObject then sends the token, the two bounds when set, and appId.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneysRequestModel extends BaseRequestModel {

    private String mStartDate;
    private String mEndDate;
    private Integer mUserId;
    private Integer mAppId;
    private Boolean mLoadTelemetry;
    private Boolean mOffsetTime;
    private String deviceToken;

    /**
     * Every other constructor calls this one first, so the UserModel values are in place before
     * the dates are filled in.
     */
    public JourneysRequestModel() {
        mUserId = 0;
        mAppId = UserModel.getInstance().getmAppId();
        mLoadTelemetry = false;
        mOffsetTime = true;
        deviceToken = UserModel.getInstance().getmDeviceToken();
    }

    public JourneysRequestModel(Date date) {
        this();
        populateDetailsWithDate(date, true);
    }

    public JourneysRequestModel(Date date, boolean offsetTime) {
        this();
        populateDetailsWithDate(date, offsetTime);
    }

    public JourneysRequestModel(Date startDate, Date endDate) {
        this();
        populateDetailsWithDateRange(startDate, endDate);
    }

    private void populateDetailsWithDate(Date date) {
        populateDetailsWithDate(date, true);
    }

    /**
     * With offsetTime true, the window is the UTC month that holds the date: for a day in a 30-day
     * month, start is day 1 at 00:00:00.000 and end is day 30 at 23:59:59.000. With offsetTime
     * false, the start is the date itself and only the end moves to the last day of its month in
     * the device time zone.
     */
    private void populateDetailsWithDate(Date date, boolean offsetTime) {
        Calendar cal = Calendar.getInstance();
        Date startDate = date;
        if (offsetTime) {
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.setTime(date);
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // Milliseconds were zeroed above, so in this branch the end date computed next also
            // ends in .000.
            startDate = cal.getTime();
        } else {
            // In this branch the calendar keeps the device's default time zone, and the input's
            // milliseconds carry over into the end date.
            cal.setTime(date);
        }

        // Set end date
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // The day is now the month's actual maximum (28 to 31) and the time is 23:59:59, so this
        // is the last second of the month in the calendar's zone.
        Date endDate = cal.getTime();

        // For a start of 1000 ms since the epoch this yields "/Date(1000)/".
        this.mStartDate = "/Date(" + startDate.getTime() + ")/";
        this.mEndDate = "/Date(" + endDate.getTime() + ")/";
    }

    private void populateDetailsWithDateRange(Date startDate, Date endDate) {
        // Integer division drops the milliseconds: 1999 ms becomes "1". These bounds are in
        // seconds, unlike the "/Date(ms)/" form above.
        this.mStartDate = startDate.getTime() / 1000 + "";
        this.mEndDate = endDate.getTime() / 1000 + "";
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The token is written unchecked; if it is null, org.json leaves it out.
        jsonObject.put("deviceToken", deviceToken);
        if (!AppUtils.isBlank(this.mEndDate)) {
            jsonObject.put("endDate", this.mEndDate);
        }

        if (!AppUtils.isBlank(this.mStartDate)) {
            jsonObject.put("startDate", this.mStartDate);
        }
        jsonObject.put("appId", mAppId);
    }

    @Override
    public void describeModel() {

    }

    public Boolean getLoadTelemetry() {
        return mLoadTelemetry;
    }

    public void setLoadTelemetry(Boolean mLoadTelemetry) {
        this.mLoadTelemetry = mLoadTelemetry;
    }
}
