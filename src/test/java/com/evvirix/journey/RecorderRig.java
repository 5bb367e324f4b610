/*
 * Builds a Robolectric world for the recorder's tests. The constructor resets the recorder's
 * statics, starts the stub server with a counting wrapper around the trip-upload route, and
 * registers a user, permissions and sensors. Tests then call startRecorder, which configures
 * JourneyManager and runs the services it asked for through ServiceControllers held in services.
 * drive, driveNorth and fix advance the main looper's clock while feeding accelerometer readings
 * and GPS locations, and idleAll drains the AMap thread and the main looper. awaitUploads and
 * awaitAttempts poll in real time because the server answers from outside the looper;
 * restartProcess and close tear the services down.
 */
package com.evvirix.journey;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.ObjectStore;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.EventDispatcher;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.SensorHub;
import com.zendatix.baic.Backend;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test rig: the stub server in-process, a signed-in user, the recorder's services as Android starts
 * them, and location fixes fed through the real AMap jar and sensor events through Robolectric's
 * shadows. The recorder's packages run on Robolectric's clock (see the tests' @Config).
 */
class RecorderRig {
    /**
     * Name of the file that queue() reads back through ObjectStore; it has to match the file the
     * recorder writes its pending uploads to.
     */
    static final String QUEUE = "PingJiaPendingJourneysQueue.sdf";

    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;
    final Store.User user;
    final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    final SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Every service created so far, in creation order. find matches by exact class, so a second
     * start of the same service reuses its controller.
     */
    final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /** The settings the app gives the recorder for the signed-in user. */
    final JourneyConfigData config = new JourneyConfigData();
    /** Accelerometer reading sent every 50 ms; a small sway keeps the windows' spread above 0. */
    float[] accel = {0, 0, 9.81f};
    /** Amplitude of the sway added to the reading. */
    float sway = 0.4f;
    /** While set, every eighth reading is a footfall peak: walking steps. */
    boolean walking;
    /**
     * Step counter behind drive's sway and footfall pattern. It is never reset, so the sine wave
     * and the eight-step rhythm carry on across drive calls.
     */
    private int tick;
    /** Uploads that reached the server; while uploadsFail is set, each is answered with HTTP 500. */
    volatile int uploads;
    /**
     * Both fields are volatile because the server's route handler writes uploads and reads
     * uploadsFail, while the test thread does the opposite.
     */
    volatile boolean uploadsFail;

    RecorderRig() throws Exception {
        // Statics of the recorder live on across tests of one class: start each test from scratch.
        ReflectionHelpers.setStaticField(JourneyLocationManager.class, "instance", null);
        // The recorder's singletons are cleared here so getInstance builds fresh ones for this
        // test.
        ReflectionHelpers.setStaticField(SensorHub.class, "instance", null);
        ReflectionHelpers.setStaticField(JourneyManager.class, "instance", null);
        JourneyLocationManager.journeyInProgress = false;
        SensorHub.stepCount = 0;
        // This drops journey data an earlier test left in EventDispatcher.
        EventDispatcher.clearJourneyData();
        JourneyConfig.journeyConfigData = null;
        JourneyConfig.phoneInfoData = null;

        // Robolectric's clock starts at real wall time, so the times stamped on locations and
        // readings are current ones rather than near zero.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = Backend.start();
        // The original upload handler is taken from the server's private routes map before route()
        // replaces it, so the wrapper can still hand calls on to it.
        final StubServer.Endpoint upload = ReflectionHelpers.<Map<String, StubServer.Endpoint>>getField(server, "routes")
                .get("/telemetry/procOffboardTrip");
        server.route("/telemetry/procOffboardTrip", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                // The counter goes up before the failure check, so attempts that fail are counted
                // as well; awaitAttempts relies on this.
                uploads++;
                // Throwing keeps the call from reaching the original handler, so store.trips does
                // not grow while uploads fail.
                if (uploadsFail) throw new IllegalStateException("server error");
                return upload.handle(call);
            }
        });
        user = server.store.newUser("13800138000");
        // The config below reuses this appId and secret, so the recorder signs its uploads as this
        // server user.
        user.secret = "secret-" + user.appId;
        config.userId = "" + user.appId;
        config.secretKey = user.secret;
        config.channelId = "bq_9999";
        config.isLogEnable = true;
        // Permissions are granted before startRecorder, so the recorder's location and phone-state
        // calls are allowed from its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // Robolectric's SensorManager starts with no sensors. Registering these four lets drive's
        // getDefaultSensor(TYPE_ACCELEROMETER) return a sensor and lets the recorder register its
        // listeners.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY,
                Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
    }

    /** What the app does: configure the recorder and start it; then the services it starts. */
    void startRecorder() {
        // The config is handed over before the core service starts, the same order the app uses.
        JourneyManager.getInstance().setConfigData(config, app);
        JourneyManager.getInstance().initCoreService();
        // initCoreService only queues start requests; nothing is created until runStartedServices
        // takes them off the queue.
        runStartedServices();
    }

    /** Creates and starts each service the app or a service asked to start, as Android would. */
    void runStartedServices() {
        Intent intent;
        // The loop keeps draining the queue, so services that a service starts during its own
        // startCommand are run in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                // A class that is not on the test classpath counts as a test failure, not as a
                // skipped start.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = find(type);
            // Only the first start creates the service. Later intents for the same class call
            // onStartCommand again on the same instance, as Android does.
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.add(controller);
            }
            // The startId is the number of services created so far, not a per-service count. For
            // example, the first service always gets startId 1, even on its second start.
            controller.withIntent(intent).startCommand(0, services.size());
        }
        // Once the services have started, the work they posted is run.
        idleAll();
    }

    <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = find(type);
        // Null when the service was never started or has been destroyed.
        return controller == null ? null : type.cast(controller.get());
    }

    private ServiceController<? extends Service> find(Class<? extends Service> type) {
        for (ServiceController<? extends Service> controller : services) {
            if (controller.get().getClass() == type) return controller;
        }
        return null;
    }

    /** Time passes in 50 ms steps, each after an accelerometer reading. */
    void drive(long ms) {
        // ms is rounded up to whole 50 ms steps: drive(1000) sends 20 readings, and drive(30)
        // still sends one and advances 50 ms.
        for (long t = 0; t < ms; t += 50) {
            tick++;
            // The sway repeats every 6π ticks, about 19 ticks or 0.94 s. It is added to x and
            // subtracted from z, so the two axes move against each other.
            float swing = (float) Math.sin(tick / 3.0) * sway;
            // While walking, every eighth tick (one each 400 ms) adds 4 to z and every other tick
            // takes away 2.5. With no sway, z then reads 13.81 at a footfall and 7.31 between
            // footfalls.
            float step = walking ? (tick % 8 == 0 ? 4 : -2.5f) : 0;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{accel[0] + swing, accel[1], accel[2] - swing + step})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            // Moving the main looper's clock on by the same 50 ms after each reading keeps sensor
            // timestamps and posted delays in step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The latitude driveNorth continues from. It starts at 39.9 for each rig and is only moved by
     * driveNorth.
     */
    private double northLat = 39.9;

    /** One fix a second at each speed (m/s), heading north from where the last such fix was. */
    void driveNorth(float... speeds) {
        for (float speed : speeds) {
            // One degree of latitude is about 111 km, so one second at the given speed moves the
            // point speed/111000 degrees. For example, 11.1 m/s adds 0.0001°.
            northLat += speed / 111000.0;
            // Longitude stays at 116.4 and the bearing at 0, so every step heads due north.
            fix(northLat, 116.4, speed, 0);
        }
    }

    /** One second passes, then a GPS fix reaches the AMap client (lat/lon in degrees, speed in m/s). */
    void fix(double lat, double lon, float speed, float bearing) {
        // The second of accelerometer readings comes first, so consecutive locations arrive one
        // second apart on the recorder's clock.
        drive(1000);
        // A mode switch reaches the AMap client's thread first.
        idleAll();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setBearing(bearing);
        // Every location gets the same 4 m accuracy and a satellite count in its extras, so the
        // locations differ only in position, speed, bearing and time.
        location.setAccuracy(4);
        // The wall time comes from the Robolectric clock that the constructor set and drive
        // advances, not from the host's clock.
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 7);
        location.setExtras(extras);
        // simulateLocation delivers the location to the listeners registered with LocationManager,
        // which include the AMap client. idleAll then lets the client's thread pass it on.
        shadowOf(locationManager).simulateLocation(location);
        idleAll();
    }

    /** Runs what is due on the AMap client's thread and on the main thread. */
    void idleAll() {
        // There are two rounds because work the AMap thread posts to the main looper, or the other
        // way round, during the first round only runs in the second.
        for (int i = 0; i < 2; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The AMap thread is recognised by its name only. Loopers whose thread has ended
                // are skipped.
                if (looper.getThread().getName().equals("amapLocManagerThread") && looper.getThread().isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (IllegalStateException e) {
                        // the stopped client of an earlier test
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Pumps the main looper until the server's answers have arrived (async-http answers there). */
    void awaitUploads(int trips) throws Exception {
        // A few rounds more let answers to repeated uploads arrive too.
        for (int i = 0, more = 5; i < 200 && more > 0; i++) {
            // A real sleep is needed because the server's answers come from outside the looper;
            // idling alone would not give them time to arrive.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // queue() reloads the file on every round, so a re-queued upload resets nothing but
            // keeps the condition false.
            if (server.store.trips.size() >= trips && queue().isEmpty()) more--;
        }
    }

    /** Pumps the main looper until the given number of uploads has reached the server, and a little longer. */
    void awaitAttempts(int uploads) throws Exception {
        for (int i = 0, more = 5; i < 200 && more > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // this.uploads is the field counted by the server route, which the parameter of the
            // same name shadows.
            if (this.uploads >= uploads) more--;
        }
    }

    /** The uploads HandleJourneyService keeps queued, as their JSON bodies. */
    List<JSONObject> queue() throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        @SuppressWarnings("unchecked")
        ArrayList<UploadPayload> queue = (ArrayList<UploadPayload>) ObjectStore.loadObject(QUEUE, app);
        if (queue != null) {
            for (UploadPayload payload : queue) {
                JSONObject json = new JSONObject();
                // appendParams writes the payload's fields into the fresh object, which gives the
                // JSON body the upload sends.
                payload.appendParams(json);
                bodies.add(json);
            }
        }
        return bodies;
    }

    /** A plain POST of the app's own API to the stub server. */
    JSONObject post(String path, JSONObject body) throws Exception {
        // No content type or method is set explicitly; setDoOutput makes HttpURLConnection send
        // the body as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole body as one token. On a 4xx or 5xx
        // status, getInputStream throws an IOException instead.
        return new JSONObject(new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The process died and Android restarts the app's service: memory is gone, the files stay. */
    void restartProcess() {
        // Only JourneyService instances are destroyed; other controllers are just dropped by
        // clear.
        stopServices();
        services.clear();
        ReflectionHelpers.setStaticField(JourneyLocationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SensorHub.class, "instance", null);
        // Unlike the constructor, this keeps JourneyManager's instance, SensorHub.stepCount and
        // JourneyConfig, along with the files on disk.
        JourneyLocationManager.journeyInProgress = false;
        EventDispatcher.clearJourneyData();
        // startRecorder then builds new services that start from whatever the previous run left in
        // its files.
        startRecorder();
    }

    /** Android destroys the started service of the given type. */
    void destroy(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = find(type);
        // The type must currently be started; otherwise find returns null and this line throws.
        controller.destroy();
        services.remove(controller);
    }

    private void stopServices() {
        for (ServiceController<? extends Service> controller : services) {
            // Only JourneyService instances are destroyed; the controllers stay in services.
            if (controller.get() instanceof JourneyService) controller.destroy();
        }
    }

    void close() {
        stopServices();
        // The services are stopped before the server, so anything they send on destroy still finds
        // it.
        server.stop();
    }
}
