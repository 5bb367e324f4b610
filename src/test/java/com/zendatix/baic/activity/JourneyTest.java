/*
 * Robolectric tests that drive the journey screens (detail, route map, advice, score explanation
 * and the week, month and year summaries) against a stub server. setUp starts a fresh server and
 * logs a user in, and tearDown stops it, so every test sees only the trips and routes it adds
 * itself. addTrip stores an uploaded trip on the server, and journeyBundle turns that trip's
 * detail JSON into the extras the detail screens read. The screens load asynchronously, so tests
 * poll through Backend.waitFor with Callables built by the shows helpers before they read any
 * TextView.
 */
package com.zendatix.baic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.github.mikephil.charting.charts.BarChart;
import com.evvirix.journey.http.listener.JourneyManager;
import com.zendatix.baic.Backend;
import com.zendatix.baic.R;
import com.zendatix.baic.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Geo;
import stubserver.Store;
import stubserver.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A journey's details, route, advice and score explanation; week, month and year summaries. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

    /**
     * Keys copied from Trip.detailJson into the journey Bundle. journeyBundle calls getString for
     * each one, so a key missing from the detail JSON throws JSONException instead of leaving a
     * blank field.
     */
    private static final String[] BUNDLE_KEYS = {"startTime", "endTime", "riskScore", "startAddress", "endAddress",
            "distanceTravelled", "duration", "avgSpeed", "maxSpeed", "speedScore", "decelScore", "distanceScore",
            "areaScore", "durationScore", "nightScore", "accelScore", "accelCount", "decelCount", "giveMoney"};

    /**
     * Created anew for every test. Routes registered by answer live only on this instance.
     */
    private StubServer server;
    /**
     * The logged-in account. Its appId tags every stored trip, and its secret and appId configure
     * the journey SDK in the route test.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        // The server must exist before loggedIn, which registers the user on it.
        server = Backend.start();
        user = Backend.loggedIn(server, "13800138000");
    }

    @After
    public void tearDown() {
        // Stopping here means the next test's setUp starts from an empty store with no leftover
        // answer routes.
        server.stop();
    }

    /** Today (or days later) at the given local time. */
    private static long at(int days, int hour, int minute) {
        // The default time zone is used, matching the screens' own SimpleDateFormat output. The
        // day is shifted before the hour is set, so at(-7, 8, 0) is 08:00 on the same weekday one
        // week earlier.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed so the trip starts on the exact minute, which is
        // what lets the detail test expect "08:00".
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A stored trip as the SDK uploads it: a fix every 10 s driving north from Beijing (GCJ-02) at 15 m/s,
     * 36 m/s (speeding) at points 10-14, harsh accelerations at points 20 (serious) and 25 (general) and a
     * serious harsh braking at point 30.
     */
    private Trip addTrip(long startMs, int points) throws Exception {
        // Point i is stamped at start + i*10 s, so 40 points end 390 s later at 08:06:30. Speeding
        // starts at point 10 (08:01:40), and point 25 falls at 08:04:10; the advice test asserts
        // these times.
        JSONArray mT = new JSONArray();
        double lat = 39.9;
        for (int i = 0; i < points; i++) {
            double spd = i >= 10 && i < 15 ? 36 : 15;
            // Point 0 stays at 39.9. Each later point moves north by speed × 10 s metres, and
            // dividing by 111195 converts metres to degrees of latitude: 150 m, about 0.00135°, at
            // 15 m/s and 360 m at 36 m/s.
            if (i > 0) lat += spd * 10 / 111195.0;
            // Type 51 marks the harsh accelerations at points 20 and 25, type 52 the braking at
            // point 30, and 1 every ordinary point. The detail screen therefore expects "2次" and
            // "1次".
            int tp = i == 20 || i == 25 ? 51 : i == 30 ? 52 : 1;
            double accV = i == 20 ? 4.0 : i == 25 ? 2.0 : i == 30 ? -4.2 : 0;
            // Numbers are sent as strings formatted with Locale.US, so the decimal separator is
            // always a point whatever the device locale.
            mT.put(new JSONObject().put("tp", tp).put("saT", startMs + i * 10000L)
                    .put("lat", String.format(Locale.US, "%.6f", lat)).put("lon", "116.400000")
                    .put("ori", "0.0").put("spd", String.format(Locale.US, "%.1f", spd))
                    .put("accV", String.format(Locale.US, "%.1f", accV)));
        }
        // Adding the trip to the server store is what makes the detail, advice and summary
        // endpoints answer with it.
        Trip trip = new Trip(user.appId, mT);
        server.store.trips.add(trip);
        return trip;
    }

    /** The "journey" Bundle the journey list hands to the detail screens. */
    private static Bundle journeyBundle(Trip trip) throws Exception {
        JSONObject json = trip.detailJson();
        Bundle bundle = new Bundle();
        for (String key : BUNDLE_KEYS) bundle.putString(key, json.getString(key));
        // Marks the bundle as real data rather than sample data.
        bundle.putBoolean("isExample", false);
        return bundle;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that isn't a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next intent recorded by the activity's shadow and consumes it, so successive
     * clicks each see their own intent. If the click starts nothing, the result is null.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }


    /**
     * Callable for Backend.waitFor that turns true once the view shows exactly this text.
     */
    private static Callable<Boolean> shows(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        };
    }

    @Test
    public void detailShowsTheJourneyAndOpensAdviceRouteAndExplanation() throws Exception {
        // Forty points give two harsh accelerations, one harsh braking and an end time of
        // 08:06:30.
        Trip trip = addTrip(at(0, 8, 0), 40);
        Intent intent = new Intent().putExtra("journey", journeyBundle(trip));

        Activity detail = Robolectric.buildActivity(JourneyDetailActivity.class, intent).setup().get();
        // The standard detail screen shows the date and then start and end times only to the
        // minute.
        assertEquals(new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(trip.startMs()) + " 08:00 - 08:06",
                text(detail, R.id.tv_time));
        assertEquals(String.valueOf(trip.riskScore()), text(detail, R.id.tv_riskScore));
        assertEquals(Trip.decimals(trip.distanceKm(), 2), text(detail, R.id.tv_mil));
        assertEquals(Trip.decimals(trip.speedScore(), 0) + "分", text(detail, R.id.tv_speedScore));
        assertEquals("2次", text(detail, R.id.tv_accelCount));
        assertEquals("1次", text(detail, R.id.tv_deccelCount));
        assertEquals(trip.giveMoney(), text(detail, R.id.tv_money));

        // Each click consumes its own started intent, so the three checks can't see one another's
        // intents. The advice screen receives the start time in seconds, and the route screen
        // receives the whole journey Bundle.
        Intent advice = click(detail, R.id.layout_suggestion);
        assertEquals(JourneySuggestionsActivity.class.getName(), advice.getComponent().getClassName());
        assertEquals(String.valueOf(trip.startSeconds()), advice.getStringExtra("startDate"));
        Intent route = click(detail, R.id.btn_path);
        assertEquals(JourneyPathActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(Trip.time(trip.startMs()), route.getBundleExtra("journey").getString("startTime"));
        assertEquals(JourneyExplainActivity.class.getName(), click(detail, R.id.l_faq).getComponent().getClassName());

        // The same intent is reused. The Vivo detail layout shows the full start time and an end
        // time with seconds.
        Activity vivo = Robolectric.buildActivity(JourneyDetailActivityVivo.class, intent).setup().get();
        assertEquals(Trip.time(trip.startMs()) + " - 08:06:30", text(vivo, R.id.tv_time));
        assertEquals("2次", text(vivo, R.id.tv_accelCount));
        assertEquals(String.valueOf(trip.startSeconds()),
                click(vivo, R.id.layout_suggestion).getStringExtra("startDate"));
    }

    /** A finger tap just above a point of the map, where its marker's icon stands. */
    private static void tap(MapView map, Trip.Point point) {
        // Points are stored in GCJ-02 and converted to BD-09 before being projected onto the Baidu
        // map. The touch lands 30 px above the projected point, on the marker icon.
        double[] bd = Geo.gcjToBd(point.lat, point.lon);
        android.graphics.Point p = map.getMap().getProjection().toScreenLocation(new LatLng(bd[0], bd[1]));
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same spot make a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 30, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 30, 0));
    }

    @Test
    public void routeShowsTheMarkersOfTheJourneyWithTheirPlaces() throws Exception {
        final Trip trip = addTrip(at(0, 8, 0), 40);
        // The journey SDK is configured with this user's secret and id before the route screen is
        // built, because the screen is set up only after these values are in place.
        AppConfig.journeyConfig.secretKey = user.secret;
        AppConfig.journeyConfig.channelId = "bq_9999";
        AppConfig.journeyConfig.userId = user.appId + "";
        JourneyManager.getInstance().setConfigData(AppConfig.journeyConfig, RuntimeEnvironment.getApplication());

        Intent intent = new Intent().putExtra("journey", journeyBundle(trip));
        Activity route = Robolectric.buildActivity(JourneyPathActivity.class, intent).setup().get();
        assertEquals(new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault()).format(trip.startMs()),
                text(route, R.id.tv_startTime));
        final MapView map = (MapView) route.findViewById(R.id.mapView);
        // The tap is repeated inside the poll because markers appear only after the route loads
        // asynchronously. Until then a tap opens nothing, and the map gains its info-window child
        // only once a marker is hit.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                tap(map, trip.points.get(0));
                return map.getChildCount() > 0;
            }
        });
        // The window for point 0 is titled as the start. Its address arrives later, from a reverse
        // geocode.
        assertEquals("开始", text(map.getChildAt(0), R.id.tv_title));
        Backend.waitFor(shows(map.getChildAt(0), "北京市东城区东长安街"));

        // Point 30 is the serious harsh braking, so its window shows the braking title and the
        // place further north.
        tap(map, trip.points.get(30));
        Backend.waitFor(shows(map.getChildAt(0), "北京市东城区东四北大街"));
        assertEquals("急减速", text(map.getChildAt(0), R.id.tv_title));
    }

    @Test
    public void routeOpensAndClosesWithoutAJourneyOrWithAnUnreadableStartTime() throws Exception {
        // Built with no intent at all, then set up and destroyed; the test passes as long as
        // neither step throws.
        Robolectric.buildActivity(JourneyPathActivity.class).setup().destroy();

        Bundle journey = journeyBundle(addTrip(at(0, 8, 0), 40));
        // A start time that isn't in the Bundle's usual format.
        journey.putString("startTime", "2024/05/01 08:00");
        Activity route = Robolectric.buildActivity(JourneyPathActivity.class,
                new Intent().putExtra("journey", journey)).setup().get();
        // Runs 200 ms of posted main-looper work so any delayed parsing has happened. The raw
        // string must still be shown unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("2024/05/01 08:00", text(route, R.id.tv_startTime));
    }

    /**
     * Callable that polls a marker window's or row's address field.
     */
    private static Callable<Boolean> shows(final View window, final String address) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return address.equals(text(window, R.id.tv_address));
            }
        };
    }

    @Test
    public void adviceListsSpeedingAndHarshEventsWithTheirPlaces() throws Exception {
        Trip trip = addTrip(at(0, 8, 0), 40);
        Intent intent = new Intent().putExtra("startDate", String.valueOf(trip.startSeconds()));
        Activity advice = Robolectric.buildActivity(JourneySuggestionsActivity.class, intent).setup().get();

        final RecyclerView decel = (RecyclerView) advice.findViewById(R.id.rv_decel);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the braking row exists and has been given its address. The
                // assertions below also rely on the speeding and acceleration rows having loaded
                // their places.
                return decel.getChildCount() == 1 && !text(decel.getChildAt(0), R.id.tv_address).isEmpty();
            }
        });
        // The speeding share is speedingKm / distanceKm × 100 to one decimal, computed by Trip
        // with the same rounding the screen uses.
        assertEquals("您的本段行程共" + Trip.decimals(trip.distanceKm(), 2) + "公里，超速"
                        + Trip.decimals(trip.speedingKm(), 2) + "公里，里程占比"
                        + Trip.decimals(100 * trip.speedingKm() / trip.distanceKm(), 1) + "%",
                text(advice, R.id.tv_speed_description));
        assertEquals("本次行程共急加速2次，1次严重、1次一般", text(advice, R.id.tv_accel_description));
        assertEquals("本次行程共急减速1次，1次严重、0次一般", text(advice, R.id.tv_decel_description));

        View speeding = ((RecyclerView) advice.findViewById(R.id.rv_speed)).getChildAt(0);
        // The speeding row is stamped at point 10, 100 s after 08:00.
        assertEquals("08:01:40", text(speeding, R.id.tv_time));
        assertEquals("共超速" + Trip.decimals(trip.speedingKm(), 2) + "公里", text(speeding, R.id.tv_event));
        assertEquals("北京市东城区王府井大街", text(speeding, R.id.tv_address));
        RecyclerView accel = (RecyclerView) advice.findViewById(R.id.rv_accel);
        // Acceleration rows are listed serious first (point 20, accV 4.0), then general (point 25,
        // accV 2.0, at 08:04:10).
        assertEquals("（严重）", text(accel.getChildAt(0), R.id.tv_level));
        assertEquals("（一般）", text(accel.getChildAt(1), R.id.tv_level));
        assertEquals("08:04:10", text(accel.getChildAt(1), R.id.tv_time));
        assertEquals("急减速", text(decel.getChildAt(0), R.id.tv_event));
        assertEquals("北京市东城区东四北大街", text(decel.getChildAt(0), R.id.tv_address));
        // The "no speeding" label is hidden because at least one speeding row exists.
        assertEquals(View.GONE, advice.findViewById(R.id.tv_no_speed).getVisibility());
    }

    @Test
    public void adviceGoesOnPastAFailedPlaceLookup() throws Exception {
        Trip trip = addTrip(at(0, 8, 0), 40);
        Intent intent = new Intent().putExtra("startDate", String.valueOf(trip.startSeconds()));
        final JourneySuggestionsActivity advice =
                Robolectric.buildActivity(JourneySuggestionsActivity.class, intent).setup().get();
        final RecyclerView decel = (RecyclerView) advice.findViewById(R.id.rv_decel);
        final Callable<Boolean> decelPlaced = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return decel.getChildCount() == 1 && !text(decel.getChildAt(0), R.id.tv_address).isEmpty();
            }
        };
        // The first load must finish before the listener is swapped, so none of its lookups reach
        // the replacement listener.
        Backend.waitFor(decelPlaced);

        // loaded again, the first lookup (the speeding run's place) fails, as on a network hiccup
        GeoCoder geoCoder = ReflectionHelpers.getField(advice, "geoCoder");
        // The first reverse-geocode result of the reload is forwarded as null and every later one
        // as it came. The failed flag flips after that first call.
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            private boolean failed;

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                advice.onGetReverseGeoCodeResult(failed ? result : null);
                failed = true;
            }
        });
        // Reloading runs the lookups again in order, so the null result hits the speeding row.
        advice.requestSuggestions(String.valueOf(trip.startSeconds()));
        final RecyclerView speeding = (RecyclerView) advice.findViewById(R.id.rv_speed);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The speeding row stays without an address while the braking row is still placed.
                // The screen therefore carried on with later lookups after the null result.
                return text(speeding.getChildAt(0), R.id.tv_address).isEmpty() && decelPlaced.call();
            }
        });
        assertEquals("北京市东城区东四北大街", text(decel.getChildAt(0), R.id.tv_address));
    }

    @Test
    public void adviceGradesByAccelerationAndRefusesAnUnknownJourney() throws Exception {
        long start = at(0, 8, 0);
        // With only 12 points, the built-in events at 20, 25 and 30 never occur and there are no
        // accelerations. Points 5 and 7 become brakings, graded by acceleration size: the value
        // exactly at the threshold counts as serious and the one 0.1 below as general.
        Trip trip = addTrip(start, 12);
        // exactly at the threshold, braking (negative accV): serious; just under it: general
        trip.points.get(5).type = 52;
        trip.points.get(5).accV = -Trip.SERIOUS_ACCV;
        trip.points.get(7).type = 52;
        trip.points.get(7).accV = Trip.SERIOUS_ACCV - 0.1;
        Intent intent = new Intent().putExtra("startDate", String.valueOf(trip.startSeconds()));
        Activity advice = Robolectric.buildActivity(JourneySuggestionsActivity.class, intent).setup().get();
        Backend.waitFor(shows(advice, R.id.tv_decel_description, "本次行程共急减速2次，1次严重、1次一般"));
        // With no acceleration events, the "no acceleration" label is shown.
        assertEquals(View.VISIBLE, advice.findViewById(R.id.tv_no_accel).getVisibility());

        // One second after the stored start matches no trip, so the server's refusal is shown in a
        // dialog.
        intent = new Intent().putExtra("startDate", String.valueOf(trip.startSeconds() + 1));
        Robolectric.buildActivity(JourneySuggestionsActivity.class, intent).setup();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("行程不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void explanationShowsTheServersImage() throws Exception {
        Activity explain = Robolectric.buildActivity(JourneyExplainActivity.class).setup().get();
        final ImageView image = (ImageView) explain.findViewById(R.id.iv_content);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        });
        // 360 px is the width of the image the stub server serves for the explanation.
        assertEquals(360, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void summariesStepThroughWeeksAndSwitchToMonthAndYear() throws Exception {
        Trip now = addTrip(at(0, 8, 0), 40);
        // A shorter trip one week earlier gives the summary exactly two weeks with data.
        Trip weekBefore = addTrip(at(-7, 8, 0), 20);
        SimpleDateFormat day = new SimpleDateFormat("MM月dd日", Locale.getDefault());
        Calendar sunday = Calendar.getInstance();
        sunday.setTimeInMillis(now.startMs());
        // SUNDAY is 1, so adding SUNDAY minus the current day of week goes back to that week's
        // Sunday; a Wednesday (4) moves back 3 days. The summary week runs Sunday to Saturday.
        sunday.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - sunday.get(Calendar.DAY_OF_WEEK));
        Calendar saturday = (Calendar) sunday.clone();
        saturday.add(Calendar.DAY_OF_MONTH, 6);

        Activity summary = Robolectric.buildActivity(JourneySummarizeActivity.class).setup().get();
        Backend.waitFor(shows(summary, R.id.tv_total_mil, Trip.decimals(now.distanceKm(), 2)));
        assertEquals(day.format(sunday.getTime()) + "-" + day.format(saturday.getTime()), text(summary, R.id.tv_date));
        assertEquals(String.valueOf(now.riskScore()), text(summary, R.id.tv_riskScore));
        // Total time is shown in whole minutes, from the trip's duration in seconds divided by 60.
        assertEquals(String.valueOf(now.durationS() / 60), text(summary, R.id.tv_total_time));
        assertEquals("2次", text(summary, R.id.tv_accelCount));

        // The current week is the newest, so stepping right only shows a toast. Stepping left
        // reaches the earlier trip's week, and stepping left again hits the oldest week.
        click(summary, R.id.tv_right);
        assertEquals("已经是最新一条了", ShadowToast.getTextOfLatestToast());
        click(summary, R.id.tv_left);
        assertEquals(Trip.decimals(weekBefore.distanceKm(), 2), text(summary, R.id.tv_total_mil));
        sunday.add(Calendar.DAY_OF_MONTH, -7);
        assertTrue(text(summary, R.id.tv_date).startsWith(day.format(sunday.getTime()) + "-"));
        click(summary, R.id.tv_left);
        assertEquals("已经是最后一条了", ShadowToast.getTextOfLatestToast());

        click(summary, R.id.wmy_btn_m);
        Backend.waitFor(shows(summary, R.id.tv_date,
                new SimpleDateFormat("yyyy年MM月", Locale.getDefault()).format(now.startMs())));
        click(summary, R.id.wmy_btn_y);
        Backend.waitFor(shows(summary, R.id.tv_date, new SimpleDateFormat("yyyy年", Locale.getDefault()).format(now.startMs())));

        SimpleDateFormat raw = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The calendar is moved back to the current week's Sunday. saturday was never moved, so it
        // still ends the current week. The Vivo screen formats both dates as yyyy-MM-dd joined by
        // " - ".
        sunday.add(Calendar.DAY_OF_MONTH, 7);
        Activity vivo = Robolectric.buildActivity(JourneySummarizeActivityVivo.class).setup().get();
        Backend.waitFor(shows(vivo, R.id.tv_date, raw.format(sunday.getTime()) + " - " + raw.format(saturday.getTime())));
        assertEquals(Trip.decimals(now.distanceKm(), 2), text(vivo, R.id.tv_total_mil));
    }

    /** A period of the summary screens as the server sends it: 12.30 km, every score 80, the given number of bars. */
    private static JSONObject period(String start, String end, int bars) throws Exception {
        // One jnyDetail entry per chart bar, each scored 80. The totals are what the summary
        // fields show, for example "12.30" km.
        JSONArray detail = new JSONArray();
        for (int i = 0; i < bars; i++) detail.put(new JSONObject().put("riskScore", "80"));
        JSONObject period = new JSONObject().put("startTime", start).put("endTime", end).put("jnyDetail", detail)
                .put("distanceTravelled", "12.30").put("duration", "30").put("accelCount", "1").put("decelCount", "0");
        for (String score : new String[]{"riskScore", "speedScore", "decelScore", "distanceScore", "areaScore",
                "durationScore", "nightScore", "accelScore"}) {
            period.put(score, "80");
        }
        return period;
    }

    /** The server answers the summary path (getweeklyscore, getmonthlyscore) with these periods. */
    private void answer(String path, final boolean isExample, final JSONObject... periods) {
        // Registers this path on the current server, so every later call to the path in the test
        // receives these periods. Passing no periods yields an empty journeys array.
        server.route("/api_bq/jny/" + path, new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                return StubServer.ok().put("isExample", isExample).put("journeys", new JSONArray(Arrays.asList(periods)));
            }
        });
    }

    @Test
    public void monthChartsReachTheThirtyFirstDay() throws Exception {
        // A January period with 31 bars, one per day.
        answer("getmonthlyscore", false, period("2025-01", "2025-01-31", 31));
        for (Class<? extends Activity> screen : Arrays.asList(JourneySummarizeActivity.class, JourneySummarizeActivityVivo.class)) {
            Activity summary = Robolectric.buildActivity(screen).setup().get();
            click(summary, R.id.wmy_btn_m);
            Backend.waitFor(shows(summary, R.id.tv_total_mil, "12.30"));

            BarChart chart = (BarChart) summary.findViewById(R.id.bar_chart);
            // MPAndroidChart's data set entries are read by reflection. bars.get(30) is the 31st
            // entry, which must sit at x = 31, so days are numbered from 1. The x axis maximum
            // must reach it, or the last day's bar would fall outside the chart.
            List<?> sets = ReflectionHelpers.getField(ReflectionHelpers.getField(chart, "data"), "dataSets");
            List<?> bars = ReflectionHelpers.getField(sets.get(0), "entries");
            float lastBar = ReflectionHelpers.getField(bars.get(30), "x");
            float axisEnd = ReflectionHelpers.getField(chart.getXAxis(), "axisMaximum");
            assertEquals(31, lastBar, 0);
            assertTrue(screen.getSimpleName(), lastBar <= axisEnd);
        }
    }

    @Test
    public void vivoSummaryMarksSampleDataAndShowsNothingForAnEmptyMode() throws Exception {
        // Weekly data is flagged as sample data, and the monthly answer holds no periods at all.
        answer("getweeklyscore", true, period("2025-01-05", "2025-01-11", 7));
        answer("getmonthlyscore", false);
        Activity vivo = Robolectric.buildActivity(JourneySummarizeActivityVivo.class).setup().get();
        Backend.waitFor(shows(vivo, R.id.tv_total_mil, "12.30"));
        assertEquals(View.VISIBLE, vivo.findViewById(R.id.iv_example).getVisibility());

        click(vivo, R.id.wmy_btn_m);
        // With no period for the month, the Vivo screen blanks its total, date and score and hides
        // the sample-data marker.
        Backend.waitFor(shows(vivo, R.id.tv_total_mil, ""));
        assertEquals("", text(vivo, R.id.tv_date));
        assertEquals("", text(vivo, R.id.tv_riskScore));
        assertEquals(View.GONE, vivo.findViewById(R.id.iv_example).getVisibility());
    }
}
