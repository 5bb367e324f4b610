/*
 * Controls the recorder through the broadcasts the app sends, including phone-call status, and
 * runs the SDK's signed journey queries against the stub server. Control tests start a trip by a
 * manual broadcast and drive fixes. They then stop the trip while holding the server's store lock,
 * so the queued upload can be read before it is sent. Query tests store trips directly in the
 * server and wait for each request's listener by pumping the main looper.
 */
package com.evvirix.journey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.os.Looper;

import com.evvirix.journey.http.JourneyAdviceRequest;
import com.evvirix.journey.http.JourneyDetailRequest;
import com.evvirix.journey.http.JourneyListByDayRequest;
import com.evvirix.journey.http.JourneyListRequest;
import com.evvirix.journey.http.LatestJourneyRequest;
import com.evvirix.journey.http.PagingJourneyListRequest;
import com.evvirix.journey.http.SignedJourneyRequest;
import com.evvirix.journey.http.SummaryByPeriodRequest;
import com.evvirix.journey.http.SummaryRequest;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.listener.journeyListener.JourneyDetailsListener;
import com.evvirix.journey.http.payload.EmptyPayload;
import com.evvirix.journey.http.payload.LoadTrackPayload;
import com.evvirix.journey.http.payload.PagePayload;
import com.evvirix.journey.http.payload.StartTimePayload;
import com.evvirix.journey.http.payload.TimeRangePayload;
import com.evvirix.journey.location.JourneyLocationManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubserver.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trips started and stopped by the app's broadcasts, phone calls during a trip, and
 * the SDK's signed journey queries against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evvirix", "com.b", "com.alvivel"})
public class RecorderControlTest {
    // Prefix shared by the action names and by the extras that carry their values.
    private static final String ACTION = "com.evvirix.journey.";
    private RecorderRig rig;
    // Booleans from each status broadcast, in order of arrival.
    private final List<Boolean> statuses = new ArrayList<>();
    // The default locale when the test starts, restored after each test because one test switches
    // to German.
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        rig = new RecorderRig();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        rig.close();
    }

    private void drive(float speed, int fixes) {
        for (int i = 0; i < fixes; i++) rig.driveNorth(speed);
    }

    private void send(Intent intent) {
        // Limited to the app's package, then idled, so the receivers have run before the test goes
        // on.
        rig.app.sendBroadcast(intent.setPackage(rig.app.getPackageName()));
        rig.idleAll();
    }

    private void startManually() {
        // Registered before the start so the start's own status is recorded; not exported, so only
        // the app's own broadcasts reach it.
        rig.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getBooleanExtra(ACTION + "Journey_Status_Change_Action", false));
            }
        }, new IntentFilter(ACTION + "Journey_Status_Change_Action"), Context.RECEIVER_NOT_EXPORTED);
        // Manual starts do not depend on auto mode.
        rig.config.isAutoMode = false;
        rig.startRecorder();
        send(new Intent(ACTION + "Manual_Start_Journey_Action"));
        assertTrue(JourneyLocationManager.journeyInProgress);
    }

    /** The stopped trip's upload, read while the server holds it back. */
    private JSONObject stopManually() throws Exception {
        synchronized (rig.server.store) {
            send(new Intent(ACTION + "Manual_Stop_Journey_Action"));
            assertFalse(JourneyLocationManager.journeyInProgress);
            return rig.queue().get(0);
        }
    }

    /** The app's start and stop broadcasts run a trip, announced by status broadcasts, and it is uploaded. */
    @Test
    public void startsAndStopsATripByBroadcast() throws Exception {
        startManually();
        drive(15, 12);
        // Twelve fixes after a manual start give exactly twelve points.
        assertEquals(12, stopManually().getJSONArray("mT").length());
        // One status for the start, one for the stop.
        assertEquals("[true, false]", statuses.toString());
        rig.awaitUploads(1);
        assertEquals(1, rig.server.store.trips.size());
    }

    /** Where the locale writes decimals with a comma, the upload still writes them with a dot, and the server reads it. */
    @Test
    public void uploadsDecimalsWithADotInAnyLocale() throws Exception {
        // German formats 15.0 as 15,0, which the checks below would catch.
        Locale.setDefault(Locale.GERMANY);
        startManually();
        drive(15, 12);
        // A 4 s call, so the upload also has a call entry to check.
        calling(true, 0);
        calling(false, 4000);
        JSONObject upload = stopManually();
        assertEquals("15.0", upload.getJSONArray("mT").getJSONObject(1).getString("spd"));
        assertEquals("15.0", upload.getJSONArray("callMatrix").getJSONObject(0).getString("spd"));
        // The z reading must parse as a number above 9.
        assertTrue(Double.parseDouble(upload.getJSONArray("graMatrix").getJSONObject(0).getString("z")) > 9);
        rig.awaitUploads(1);
        assertEquals(1, rig.server.store.trips.size());
    }

    /** A call begins, or ends after the given time. */
    private void calling(boolean begins, long ms) {
        // The action name is also the key of the begin flag; the call's length in ms goes in
        // single_calling_duration.
        send(new Intent(ACTION + "Calling_Status_Change_Action").putExtra(ACTION + "Calling_Status_Change_Action", begins)
                .putExtra("single_calling_duration", ms));
    }

    /** Each phone call during a trip becomes a call snapshot, with its duration, and is counted in the upload. */
    @Test
    public void reportsPhoneCallsInTheUpload() throws Exception {
        startManually();
        drive(15, 3);
        calling(true, 0);
        // A rotation reading sent during the first call; that call's q4 reflects it later.
        shadowOf(rig.sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rig.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                .setValues(new float[]{0.1f, 0.2f, 0.3f}).build());
        drive(18, 5);
        calling(false, 8000);
        drive(15, 4);
        calling(true, 0);
        calling(false, 4000);

        JSONObject upload = stopManually();
        // Two calls of 8000 and 4000 ms give cC 2 and cT 12, so cT counts seconds.
        assertEquals(2, upload.getInt("cC"));
        assertEquals(12, upload.getInt("cT"));
        JSONArray calls = upload.getJSONArray("callMatrix");
        assertEquals(2, calls.length());
        JSONObject call = calls.getJSONObject(0);
        assertEquals(8000, call.getLong("dur"));
        // The speed recorded for the call is the 18 m/s driven during it.
        assertEquals("18.0", call.getString("spd"));
        assertTrue(Double.parseDouble(call.getString("q4")) > 0.1);
        assertTrue(call.getLong("t") > 0);
    }

    /** Each signed query reaches the server, is checked by its signature and answered from the stored trips. */
    @Test
    public void answersTheSignedJourneyQueries() throws Exception {
        // Gives the SDK the rig's config, which the queries are signed with.
        JourneyManager.getInstance().setConfigData(rig.config, rig.app);
        // March 5 at 08:00 with a harsh acceleration at point 5, and March 6 at 09:00 without one.
        long first = addTrip(5, 8, true), second = addTrip(6, 9, false);

        JSONArray events = query(new JourneyDetailRequest(start(first))).getJSONArray("journeyEvents");
        // One event for each of the 12 stored points.
        assertEquals(12, events.length());
        assertEquals(3, events.getJSONObject(0).getInt("eventType"));
        // The stored type 51 at point 5 is answered as event type 151.
        assertEquals(151, events.getJSONObject(5).getInt("eventType"));
        assertEquals("1", query(new JourneyAdviceRequest(start(first))).getJSONObject("accelAdvice").getString("srsAelCnt"));
        TimeRangePayload range = new TimeRangePayload();
        range.startTime = "" + first;
        // A range from the first start to the second start takes in both trips.
        range.endTime = "" + second;
        assertEquals(2, query(new JourneyListRequest(range)).getJSONArray("journeys").length());
        assertEquals(1, query(new JourneyListByDayRequest(start(second))).getJSONArray("journeys").length());
        PagePayload page = new PagePayload();
        page.pageNo = "2";
        page.pageSize = "1";
        // Page 2 of size 1 holds the first, older trip, so the list runs newest first.
        assertEquals("" + first, query(new PagingJourneyListRequest(page)).getJSONArray("journeys").getJSONObject(0).getString("sttTme"));
        // The latest trip is the second one, which has no harsh acceleration.
        assertEquals("0", query(new LatestJourneyRequest(new LoadTrackPayload())).getJSONObject("journey").getString("accelCount"));
        assertEquals(2, query(new SummaryRequest(new EmptyPayload())).getInt("journeyCount"));
        // Period types 0 to 3, counted from the first trip's start; only type 3 leaves the second
        // trip out.
        int[] counts = {2, 2, 2, 1};
        for (int type = 0; type < 4; type++) {
            assertEquals(counts[type], query(new SummaryByPeriodRequest(start(first), type)).getInt("journeyCount"));
        }

        // The app's own use: the journey path screen asks JourneyManager for one journey's events.
        final JourneyDetailsModel[] details = new JourneyDetailsModel[1];
        JourneyManager.getInstance().setJourneyDetailsListener(new JourneyDetailsListener() {
            @Override
            public void onGetJourneyDetailSuccess(JourneyDetailsModel model) {
                details[0] = model;
            }

            @Override
            public void onGetJourneyDetailFailed(String error_msg) {
            }
        });
        JourneyManager.getInstance().getJourneyDetail("" + second);
        // Up to 200 pumps, about 4 s.
        for (int i = 0; i < 200 && details[0] == null; i++) pump();
        assertEquals(4, details[0].journeyEvents.get(11).eventType);
        // 15 m/s × 3.6 = 54 km/h.
        assertEquals(54.0, details[0].journeyEvents.get(1).eventSpeed, 0.01);
    }

    /** A query signed with a stale secret is refused; a summary of an unknown period is not sent at all. */
    @Test
    public void refusesABadSignatureAndSendsNoUnknownSummary() throws Exception {
        rig.config.secretKey = "stale";
        JourneyManager.getInstance().setConfigData(rig.config, rig.app);
        addTrip(5, 8, false);
        // The server still holds the rig's own secret, so a query signed with this one gets error
        // 102.
        assertEquals(102, query(new SummaryRequest(new EmptyPayload())).getInt("errorCode"));

        // Type 4 is outside the 0 to 3 used above; such a request is never sent.
        SummaryByPeriodRequest request = new SummaryByPeriodRequest(new EmptyPayload(), 4);
        final boolean[] answered = {false};
        request.setListener(new SignedJourneyRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(SignedJourneyRequest r) {
                answered[0] = true;
            }
        });
        request.send(rig.app);
        // About 200 ms of pumping with no answer.
        for (int i = 0; i < 10; i++) pump();
        assertFalse(answered[0]);
        assertNull(request.getResponseJson());
    }

    private static StartTimePayload start(long seconds) {
        StartTimePayload payload = new StartTimePayload();
        payload.startTime = "" + seconds;
        return payload;
    }

    /** Stores a 12-point trip at 15 m/s on the given day of March 2024; returns its start in seconds. */
    private long addTrip(int day, int hour, boolean harshStart) throws Exception {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds too, so the start falls on a whole second of the default
        // time zone.
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, 0, 0);
        JSONArray points = new JSONArray();
        for (int i = 0; i < 12; i++) {
            boolean event = harshStart && i == 5;
            // Point 0 is the start (3), point 11 the end (4), and the rest are plain (1). Latitude
            // steps of 0.000135°, about 15 m at 111000 m a degree, match 15 m/s at one point a
            // second.
            points.put(new JSONObject().put("tp", i == 0 ? 3 : i == 11 ? 4 : event ? 51 : 1)
                    .put("saT", c.getTimeInMillis() + i * 1000).put("lat", "" + (39.9 + i * 0.000135)).put("lon", "116.4")
                    .put("spd", "15.0").put("accV", event ? "4.0" : "0.0"));
        }
        rig.server.store.trips.add(new Trip(rig.user.appId, points));
        // In seconds, the unit the payloads' startTime uses.
        return c.getTimeInMillis() / 1000;
    }

    private void pump() throws InterruptedException {
        // Gives the request's background work 20 ms, then runs anything posted to the main looper,
        // such as the listener's callback.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a signed request as a caller does and waits for its listener; returns the answer. */
    private JSONObject query(SignedJourneyRequest request) throws Exception {
        final JSONObject[] answer = new JSONObject[1];
        request.setListener(new SignedJourneyRequest.RequestFinishedListener() {
            @Override
            public void requestFinished(SignedJourneyRequest r) {
                answer[0] = r.getResponseJson();
            }
        });
        request.send(rig.app);
        for (int i = 0; i < 200 && answer[0] == null; i++) pump();
        // Null when no answer came within about 4 s.
        return answer[0];
    }
}
