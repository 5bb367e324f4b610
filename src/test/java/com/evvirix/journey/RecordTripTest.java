/*
 * Drives the trip recorder end to end through a RecorderRig. The rig feeds one-second GPS fixes,
 * sensor readings, elapsed time and process restarts. The tests then read the recorder's static
 * state, the wake lock, the sensor listeners, the upload queue and the stub server's stored trips.
 * Holding the lock on rig.server.store keeps the server from taking an upload, so the queued
 * upload can be read whole before awaitUploads lets it finish. Each test gets a new rig, created
 * before it runs and closed after.
 */
package com.evvirix.journey;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evvirix.journey.http.DefaultJourneyRequest;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.SensorHub;
import com.amap.api.location.AMapLocation;
import com.zendatix.baic.listeners.CentralService;
import com.zendatix.baic.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recorder started as the app starts it, recording trips from fixes fed
 * through the AMap jar and sensor readings, and uploading them to the stub server. The recorder's
 * packages are instrumented so that their clock is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.evvirix", "com.b", "com.alvivel"})
public class RecordTripTest {
    private RecorderRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new RecorderRig();
    }

    @After
    public void tearDown() {
        // Closed even when the test fails, so the next test starts from a new rig.
        rig.close();
    }

    /** One fix a second at each speed (m/s), heading north. */
    private void drive(float... speeds) {
        rig.driveNorth(speeds);
    }

    /** Fixes at walking pace, then steps until the step rule ends the journey. */
    private void walkAway() {
        // A single 1 m/s fix comes before the walking steps.
        drive(1);
        rig.walking = true;
        rig.drive(15000);
        // Cleared again so later drives make no steps; the assertion shows the steps ended the
        // journey within those 15 s.
        rig.walking = false;
        assertFalse(JourneyLocationManager.journeyInProgress);
    }

    /** JourneyJobService's periodic job runs, as the job scheduler runs it. */
    private void jobRuns() {
        // Passes null for the job parameters. The tests call this after a journey ends to bring
        // GPS back before the next trip, which returnsToGpsWhenMovingOrOnItsJob shows the job
        // does.
        rig.service(JourneyJobService.class).onStartJob(null);
    }

    // Counts the points whose type field tp equals type; an empty array gives 0. The tests use 3
    // for a start, 4 for an end, 51 for a harsh acceleration and 52 for a harsh deceleration.
    private static int count(JSONArray points, int type) throws Exception {
        int n = 0;
        for (int i = 0; i < points.length(); i++) n += points.getJSONObject(i).getInt("tp") == type ? 1 : 0;
        return n;
    }

    /** After a reboot the app's receiver restarts its service for the signed-in user, which starts the recorder. */
    @Test
    public void startsTheRecorderInTheBackground() {
        // Signs a user in first; the assertions below check that these exact values reached
        // JourneyConfig.
        UserModel.getInstance().setmAppId(rig.user.appId);
        UserModel.getInstance().setSecretKey(rig.user.secret);
        rig.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        rig.idleAll();
        // Services started by the receiver run only when the rig runs them, so this comes after
        // the broadcast has been handled.
        rig.runStartedServices();
        assertNotNull(rig.service(CentralService.class));
        // HandleJourneyService read back the settings the app gave and setConfigData kept.
        assertEquals("" + rig.user.appId, JourneyConfig.journeyConfigData.userId);
        assertEquals(rig.user.secret, JourneyConfig.journeyConfigData.secretKey);
        assertNotNull(shadowOf(rig.service(JourneyService.class)).getLastForegroundNotification());
        JobInfo job = ((JobScheduler) rig.app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        // Job 1 is held back at least 300000 ms, five minutes, before it runs.
        assertEquals(300000, job.getMinLatencyMillis());
        // It waits for movement: GPS on (wake lock held), sensors off until a journey starts.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(rig.sensorManager).hasListener(SensorHub.getInstance()));
    }

    /** Fixes start a journey, a speed jump and a hard stop become events, a long stop ends and uploads it. */
    @Test
    public void recordsAndUploadsATrip() throws Exception {
        rig.startRecorder();
        // Three fixes at 5, 6 and 7 m/s, all at walking speed or more, start the journey and turn
        // the sensors on.
        drive(5, 6, 7);
        assertTrue(JourneyLocationManager.journeyInProgress);
        assertTrue(shadowOf(rig.sensorManager).hasListener(SensorHub.getInstance()));
        // The jump from 12 to 18 m/s within one second is the speed jump.
        drive(8, 10, 12, 12, 12, 18, 18, 19, 20, 20);
        // AMap reports a failure through the same callback, with no position: not a trip point.
        AMapLocation failure = new AMapLocation("");
        failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
        // Fed straight into the manager's listener, as AMap would call it.
        JourneyLocationManager.getInstance().onLocationChanged(failure);
        // The fall from 20 to 10 m/s within one second is the hard stop.
        drive(20, 20, 20, 20, 10, 10, 10);
        JSONArray points;
        synchronized (rig.server.store) {
            // The server waits, so the upload stays queued while it is read.
            for (int i = 0; i < 480 && JourneyLocationManager.journeyInProgress; i++) drive(0);
            assertFalse(JourneyLocationManager.journeyInProgress);
            // The first queued upload; its mT array holds the trip points.
            points = rig.queue().get(0).getJSONArray("mT");
        }
        assertEquals(3, points.getJSONObject(0).getInt("tp"));
        assertEquals(4, points.getJSONObject(points.length() - 1).getInt("tp"));
        assertEquals(1, count(points, 51));
        assertEquals(1, count(points, 52));
        // Every point lies north of latitude 39, so the failed fix, which has no position, was
        // left out.
        for (int i = 0; i < points.length(); i++) assertTrue(points.getJSONObject(i).getDouble("lat") > 39);
        // Each window of the sensor timer has its own samples, so their spread shows the sway.
        JSONObject stats = points.getJSONObject(10).getJSONArray("gS").getJSONObject(0);
        assertTrue(stats.getDouble("sdX") > 0.1);
        assertNotNull(points.getJSONObject(10).getJSONArray("gF"));

        // Outside the lock, the server can now take the upload.
        rig.awaitUploads(1);
        // Reads the trip back through the history query for this app id.
        JSONObject list = rig.post("/api_bq/jny/gethisjnys", new JSONObject().put("appId", rig.user.appId));
        JSONObject trip = list.getJSONArray("journeys").getJSONObject(0).getJSONArray("jnyDetail").getJSONObject(0);
        assertEquals("1", trip.getString("accelCount"));
        assertEquals("1", trip.getString("decelCount"));
        assertEquals("8", trip.getString("duration"));
        // The 20 driving fixes, 5 to 20 m/s at one a second, cover about 277 m.
        assertTrue(Double.parseDouble(trip.getString("distanceTravelled")) > 0.2);
    }

    /**
     * Sensor events: once GPS fixes and steady acceleration along one axis have shown the phone's forward
     * direction, a short hard push along it is a harsh acceleration, at a constant GPS speed.
     */
    @Test
    public void detectsAHarshAccelerationFromTheSensors() throws Exception {
        // learnForward(24) ends at 58 m/s and the push keeps GPS at that speed, so only the
        // sensors can see the event.
        JSONArray points = pushAndStop(0, learnForward(24), 3);
        assertEquals(1, count(points, 51));
        for (int i = 0; i < points.length(); i++) {
            // The event carries the pushed acceleration: above 4.4 for a push of 4.6 m/s².
            if (points.getJSONObject(i).getInt("tp") == 51) assertTrue(points.getJSONObject(i).getDouble("accV") > 4.4);
        }
    }

    /**
     * A harsh acceleration that only GPS saw, unconfirmed by the sensors within 5 s, does not hide a later
     * one that the sensors see, long enough to be matched with GPS.
     */
    @Test
    public void detectsASensorEventAfterAnUnconfirmedGpsOne() throws Exception {
        float speed = learnForward(24);
        // Two fixes each 3 m/s faster than the last look like a harsh acceleration to GPS alone;
        // no sensor push follows within 5 s.
        drive(speed += 3, speed += 3);
        // The five-second push is then the one counted harsh acceleration.
        assertEquals(1, count(pushAndStop(0, speed, 5), 51));
    }

    /** Starts the recorder and drives, speeding up along x for the given seconds (24 teach the sensors the forward direction); returns the speed. */
    private float learnForward(int seconds) {
        rig.startRecorder();
        // Still at first: six fixes at 10 m/s with no sway.
        rig.sway = 0;
        drive(10, 10, 10, 10, 10, 10);
        rig.sway = 0.3f;
        // With sway on, x reads 2 m/s² while GPS speed climbs 2 m/s per fix, so the two agree on
        // the forward axis.
        rig.accel[0] = 2;
        float speed = 10;
        for (int i = 0; i < seconds; i++) drive(speed += 2);
        // Equals 10 + 2 × seconds, for example 58 for 24.
        return speed;
    }

    /** The accumulator's candidate still counts after the phone rests and sways again, which restarts the accumulator. */
    @Test
    public void keepsAForwardCandidateAcrossARest() throws Exception {
        // Starts at 12 m/s after a single second of learning.
        float speed = learnForward(1);
        rig.sway = 0;
        // 3 s at rest, then 5 s of sway again, restart the accumulator.
        rig.drive(3000);
        rig.sway = 0.3f;
        rig.drive(5000);
        // Three candidates of the phase tracker follow: with the first one, they make the forward direction.
        rig.accel[0] = 4;
        for (int i = 0; i < 14; i++) drive(speed += 2);
        // Speed is now 12 + 14 × 2 = 40; a push of 4.6 over a base of 2 must still give exactly
        // one event.
        assertEquals(1, count(pushAndStop(2, speed, 3), 51));
    }

    /**
     * At a constant GPS speed, a push of 4.6 m/s² along x over the given reading for the given seconds; then a manual stop.
     * Returns the upload's points, read while the server holds it back; the upload ends before the test.
     */
    private JSONArray pushAndStop(float base, float speed, int seconds) throws Exception {
        rig.accel[0] = base;
        // Eight fixes at the base reading come before the push and eight after it.
        for (int i = 0; i < 8; i++) drive(speed);
        rig.accel[0] = base + 4.6f;
        for (int i = 0; i < seconds; i++) drive(speed);
        rig.accel[0] = base;
        for (int i = 0; i < 8; i++) drive(speed);
        JSONArray points;
        synchronized (rig.server.store) {
            // Stopped inside the lock, so the queued upload is read before the server takes it.
            rig.app.sendBroadcast(new android.content.Intent("com.evvirix.journey.Manual_Stop_Journey_Action"));
            rig.idleAll();
            points = rig.queue().get(0).getJSONArray("mT");
        }
        // Waited for outside the lock, so the upload finishes before the test ends.
        rig.awaitUploads(1);
        return points;
    }

    /** Auto starts need auto mode; then a fast accurate fix starts at once, else three at walking speed or more in a row. */
    @Test
    public void startsByTheSpeedRulesAndStopsWithoutGps() {
        rig.startRecorder();
        // Auto mode off: even a fast 13 m/s fix must not start a journey.
        rig.config.isAutoMode = false;
        JourneyManager.getInstance().setConfigData(rig.config, rig.app);
        drive(13);
        assertFalse(JourneyLocationManager.journeyInProgress);

        rig.config.isAutoMode = true;
        JourneyManager.getInstance().setConfigData(rig.config, rig.app);
        // With auto mode on, the single 13 m/s fix starts a journey at once.
        drive(13);
        assertTrue(JourneyLocationManager.journeyInProgress);
        // Eight minutes without a GPS fix end the journey.
        drive(13);
        rig.drive(8 * 60 * 1000);
        assertFalse(JourneyLocationManager.journeyInProgress);

        jobRuns();
        // The 3 m/s fix breaks the run, so 5 and 6 on either side of it make only two in a row; 7
        // completes the third.
        drive(5, 6, 3, 5, 6);
        assertFalse(JourneyLocationManager.journeyInProgress);
        drive(7);
        assertTrue(JourneyLocationManager.journeyInProgress);
    }

    /** Steps at walking pace end a journey; only one of more than 10 points with enough speed is uploaded. */
    @Test
    public void stopsByStepsAndKeepsOnlyRealTrips() throws Exception {
        rig.startRecorder();
        drive(4, 4, 4);
        drive(6, 6, 6, 6, 6);
        walkAway();
        // Short: 6 points.
        assertEquals(0, rig.queue().size());

        // Brings GPS back before the next trip.
        jobRuns();
        drive(4, 4, 4);
        drive(6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6);
        walkAway();
        // Slow: the 90th percentile of the speeds is 6 m/s, under 25 km/h.
        assertEquals(0, rig.queue().size());

        jobRuns();
        drive(4, 4, 4);
        // 7 m/s is 25.2 km/h, over the 25 km/h that 6 m/s (21.6 km/h) misses.
        drive(7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7);
        walkAway();
        rig.awaitUploads(1);
        // Only this third trip reaches the server; the two earlier ones were never queued.
        assertEquals(1, rig.server.store.trips.size());
        assertEquals(13, rig.server.store.trips.get(0).points.size());
    }

    /** An upload signed with a secret the server no longer holds is refused, and the recorder drops it. */
    @Test
    public void dropsAnUploadRefusedForItsSignature() throws Exception {
        rig.startRecorder();
        drive(5, 6, 7, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12);
        // Changed after the trip is recorded, so the server no longer holds the secret the
        // recorder signs with.
        rig.user.secret = "after-a-login-elsewhere";
        synchronized (rig.server.store) {
            walkAway();
            // The finished trip sits in the queue while the lock holds the server back.
            assertEquals(1, rig.queue().size());
        }
        rig.awaitUploads(0);
        // The refused upload is dropped, not kept for a retry.
        assertEquals(0, rig.queue().size());
        assertEquals(0, rig.server.store.trips.size());
    }

    /** The upload's answer is read as it came, plus signs too; a failed upload never reads as code 0, success. */
    @Test
    public void readsTheUploadAnswerAsItCame() throws Exception {
        DefaultJourneyRequest answered = new DefaultJourneyRequest(new UploadPayload());
        // A 200 answer with status 0; the plus sign in the message must come through unchanged.
        answered.onSuccess3(200, null, "{\"status\":0,\"message\":\"+8 points\"}".getBytes("UTF-8"));
        assertEquals("+8 points", answered.getErrorDescription());
        DefaultJourneyRequest failed = new DefaultJourneyRequest(new UploadPayload());
        failed.onFailure3(500, null, null, null);
        // A 500 failure reads as code 101, not as 0.
        assertEquals(101, failed.getErrorCode());
    }

    /**
     * After a restart, the queued upload and the running trip's 3-minute snapshot are sent, each once;
     * while the server fails, each is retried once a round, with a wait 30 s longer each round, until stored.
     */
    @Test
    public void sendsWhatWasPendingAfterARestart() throws Exception {
        rig.startRecorder();
        // No upload URL yet: the finished trip stays queued, unsent.
        ApiConfig.procOffboardTripUrl = null;
        drive(5, 6, 7, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12);
        walkAway();

        jobRuns();
        drive(5, 6, 7, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14, 14);
        // Three minutes into the second trip its snapshot is due, but the queue still holds only
        // the first trip.
        rig.drive(3 * 60 * 1000);
        assertTrue(JourneyLocationManager.journeyInProgress);
        assertEquals(1, rig.queue().size());

        ApiConfig.procOffboardTripUrl = rig.server.baseUrl() + "/telemetry/procOffboardTrip";
        rig.uploadsFail = true;
        // The process restarts while the server fails every upload.
        rig.restartProcess();
        rig.awaitAttempts(2);
        // The first round tries both: 2 attempts.
        assertEquals(2, rig.uploads);
        // Both failed: retries of both at 30 s and at 90 s; the one at 180 s finds the server well again.
        rig.drive(170 * 1000);
        // By 170 s the rounds at 30 s and 90 s have added 2 attempts each, 6 in all.
        assertEquals(6, rig.uploads);
        rig.uploadsFail = false;
        rig.drive(20 * 1000);
        rig.awaitUploads(2);
        // Another 20 s reaches 190 s, past the round at 180 s: 8 attempts, and both trips are
        // stored.
        assertEquals(8, rig.uploads);
        assertEquals(2, rig.server.store.trips.size());
        // The queued trip at 12 m/s and the snapshot of the one at 14 m/s.
        assertEquals(26.0, rig.server.store.trips.get(0).points.get(1).speed + rig.server.store.trips.get(1).points.get(1).speed, 0.01);

    }

    /** With no start for 25 s the recorder falls back to network fixes; movement there or the job brings GPS back. */
    @Test
    public void returnsToGpsWhenMovingOrOnItsJob() throws Exception {
        rig.startRecorder();
        rig.drive(26000);
        // 26 s without a start, past the 25 s limit: GPS is off and the wake lock is released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Network fixes 20 s apart, 60 m each: 3 m/s over any three, so the recorder stays ...
        JourneyLocationManager manager = JourneyLocationManager.getInstance();
        long t = System.currentTimeMillis();
        // Fixes at 0, 60, 120 and 180 m, 20 s apart.
        for (int i = 0; i < 4; i++) manager.onLocationChanged(networkFix(i * 60, t + i * 20000));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // ... then 100 m each, 5 m/s: back to GPS.
        for (int i = 1; i <= 4; i++) manager.onLocationChanged(networkFix(180 + i * 100, t + (3 + i) * 20000));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Another 26 s without a start drops GPS again, and the job then brings it back.
        rig.drive(26000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        jobRuns();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // With GPS back, the usual three fixes start a journey.
        drive(5, 6, 7);
        assertTrue(JourneyLocationManager.journeyInProgress);
    }

    /** When Android destroys the recorder's service while it waits on GPS, the wake lock goes and no timer runs on into the gone client. */
    @Test
    public void letsGoOfGpsWhenItsServiceIsDestroyed() {
        rig.startRecorder();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wake lock must be gone after the service is destroyed and must stay off through the
        // 26 s fallback time.
        rig.destroy(JourneyService.class);
        rig.drive(26000);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A network fix the given metres north of the start. */
    private static AMapLocation networkFix(double metres, long time) {
        AMapLocation location = new AMapLocation("network");
        // About 111000 m per degree of latitude: 60 m is 0.00054°.
        location.setLatitude(39.9 + metres / 111000.0);
        location.setLongitude(116.4);
        location.setTime(time);
        return location;
    }
}
