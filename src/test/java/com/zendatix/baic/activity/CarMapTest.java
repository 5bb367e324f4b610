/*
 * Drives the car-location, e-fence and nearby-places screens under Robolectric against a stub
 * backend that each test starts fresh with one logged-in user. Tests bind the shared device to
 * that user where needed and seed trips whose last point is the car's position. The screens are
 * then checked by polling their text, by reading the map centre back through the map projection,
 * and by reading the fence record the server stored. Three coordinate systems are in play: trips
 * are GCJ-02, the map and fence are BD-09 via Geo, and phone fixes are WGS-84. The places tests
 * fake a GPS fix and finger taps on map markers, then inspect the navigation intents that are
 * sent.
 */
package com.zendatix.baic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zendatix.baic.Backend;
import com.zendatix.baic.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.Geo;
import stubserver.StubServer;
import stubserver.Store;
import stubserver.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The car on the map, the e-fence, nearby gas stations and parking. The map search answers from
 * the known places of stubs/android/com/baidu/baidu-places.json (BD-09), around central Beijing.
 */
@RunWith(RobolectricTestRunner.class)
public class CarMapTest {

    /**
     * Replaced in every setUp, so store contents never carry over between tests.
     */
    private StubServer server;
    /**
     * The logged-in user whose appId links the device, the trips and the fence in the store.
     */
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        user = Backend.loggedIn(server, "13900139000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bindDevice() {
        // Writing the user's appId onto the device is what binds it; tests that skip this see the
        // screens' no-device path.
        server.store.devices.get("865067026358451").appId = user.appId;
    }

    /** A trip uploaded by the SDK (GCJ-02 points) that ends at the given point. */
    private void drive(long startMs, double lat, double lon) throws Exception {
        // Builds three points one minute apart that climb north to the target. For lat 39.9100 the
        // latitudes are 39.9060, 39.9080 and 39.9100, so the last point, at i = 2, is exactly
        // (lat, lon).
        JSONArray points = new JSONArray();
        for (int i = 0; i < 3; i++) {
            points.put(new JSONObject().put("tp", 1).put("saT", startMs + i * 60000L)
                    .put("lat", lat + (i - 2) * 0.002).put("lon", lon).put("spd", 12.0));
        }
        // The trip is added straight to the store, as if the SDK had uploaded it, under the
        // current user's appId.
        server.store.trips.add(new Trip(user.appId, points));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity activity, final int id, final String expected) throws Exception {
        // The screens load over the network off the main thread, so the check is polled through
        // Backend.waitFor rather than asserted once.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        });
    }

    private static String waitAlert() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // String.valueOf turns a missing message into the text "null" instead of throwing, so the
        // caller's assertEquals reports it.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The point at the centre of the map view. */
    private static LatLng centre(Activity activity, int mapId) {
        MapView view = (MapView) activity.findViewById(mapId);
        // Converts the view's middle pixel back to a coordinate, so the result depends on the map
        // having been sized and centred by the activity.
        return view.getMap().getProjection().fromScreenLocation(new Point(view.getWidth() / 2, view.getHeight() / 2));
    }

    private static void assertNear(double[] expected, LatLng actual) {
        // 2e-4 degrees is about 22 m of latitude, which allows for rounding in the coordinate
        // conversion and the projection.
        assertEquals(expected[0], actual.latitude, 2e-4);
        assertEquals(expected[1], actual.longitude, 2e-4);
    }

    @Test
    public void carIsLocatedOnTheMapWithItsAddressAndRefreshed() throws Exception {
        bindDevice();
        drive(System.currentTimeMillis() - 3600000, 39.9100, 116.4040);
        CarLocationActivity location = Robolectric.buildActivity(CarLocationActivity.class).setup().get();
        waitText(location, R.id.efence_address, "东城区王府井大街1号");
        // The trip point is GCJ-02 but the map works in BD-09, so the expected centre is converted
        // with Geo.gcjToBd.
        assertNear(Geo.gcjToBd(39.9100, 116.4040), centre(location, R.id.efence_mapView));

        // This trip ends later than the first, which stays in the store, so after the refresh the
        // screen must follow the newer end point.
        drive(System.currentTimeMillis() - 600000, 39.9070, 116.3740);
        location.findViewById(R.id.image_refresh).performClick();
        waitText(location, R.id.efence_address, "西城区西单北大街2号");
        assertNear(Geo.gcjToBd(39.9070, 116.3740), centre(location, R.id.efence_mapView));
    }

    @Test
    public void withoutADeviceTheCarScreensOfferTheScanner() throws Exception {
        CarLocationActivity location = Robolectric.buildActivity(CarLocationActivity.class).setup().get();
        // With no device bound, the location screen answers with an alert instead of a position.
        assertEquals("您还没有绑定任何设备", waitAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's click handler posts its work, so the main looper is drained before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CodeScanActivity.class.getName(),
                shadowOf(location).getNextStartedActivity().getComponent().getClassName());

        // Clears the earlier alert so that waitAlert below can only see the one raised by the
        // fence screen.
        ShadowAlertDialog.reset();
        bindDevice();
        Robolectric.buildActivity(EFenceActivity.class).setup();
        // A bound device with no trips yields a different alert from having no device at all.
        assertEquals("暂无车辆位置信息，请行驶后再试", waitAlert());
    }

    @Test
    public void fenceIsOpenedWithAChosenRadiusAndClosed() throws Exception {
        bindDevice();
        drive(System.currentTimeMillis() - 3600000, 39.9100, 116.4040);
        EFenceActivity fence = Robolectric.buildActivity(EFenceActivity.class).setup().get();
        // The button shows the open label once the fence state has loaded from the server and no
        // fence exists yet.
        waitText(fence, R.id.efence_open_close, "打开电子围栏");
        // The fence screen shows the car's GCJ-02 coordinates to four decimals as its address, not
        // a street name.
        assertEquals("39.9100,116.4040", text(fence, R.id.efence_address));
        assertNear(Geo.gcjToBd(39.9100, 116.4040), centre(fence, R.id.efence_mapView));

        fence.findViewById(R.id.efence_open_close).performClick();
        assertEquals(View.VISIBLE, fence.findViewById(R.id.r_range).getVisibility());
        // A radius is picked and then cancelled: the panel hides and nothing reaches the server.
        fence.findViewById(R.id.btn_1500).performClick();
        fence.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, fence.findViewById(R.id.r_range).getVisibility());
        assertNull(server.store.fences.get(user.appId));
        fence.findViewById(R.id.efence_open_close).performClick();
        fence.findViewById(R.id.btn_500).performClick();
        fence.findViewById(R.id.btn_ensure).performClick();
        waitText(fence, R.id.efence_open_close, "关闭电子围栏");
        // The stored fence keeps the centre twice: in BD-09 for the map and in WGS-84 for the
        // device, both derived from the same GCJ-02 point.
        Store.Fence open = server.store.fences.get(user.appId);
        assertEquals(500, open.range);
        assertNear(Geo.gcjToBd(39.9100, 116.4040), new LatLng(open.latitude, open.longitude));
        assertNear(Geo.gcjToWgs(39.9100, 116.4040), new LatLng(open.gpsLatitude, open.gpsLongitude));

        // A new activity must read the open fence back from the server, so its button starts on
        // the close label.
        fence = Robolectric.buildActivity(EFenceActivity.class).setup().get();
        waitText(fence, R.id.efence_open_close, "关闭电子围栏");
        // Closing takes one click with no radius panel and deletes the server record.
        fence.findViewById(R.id.efence_open_close).performClick();
        waitText(fence, R.id.efence_open_close, "打开电子围栏");
        assertNull(server.store.fences.get(user.appId));
    }

    @Test
    public void fenceRadiusIs1000MetresUnlessChosen() throws Exception {
        bindDevice();
        drive(System.currentTimeMillis() - 3600000, 39.9100, 116.4040);
        EFenceActivity fence = Robolectric.buildActivity(EFenceActivity.class).setup().get();
        waitText(fence, R.id.efence_open_close, "打开电子围栏");
        fence.findViewById(R.id.efence_open_close).performClick();
        // Confirming without pressing a radius button must still send a range, and the assertion
        // below expects 1000.
        fence.findViewById(R.id.btn_ensure).performClick();
        waitText(fence, R.id.efence_open_close, "关闭电子围栏");
        assertEquals(1000, server.store.fences.get(user.appId).range);
    }

    private static void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers the package with the shadow PackageManager, so the app treats that navigation
        // app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The user's phone reports a GPS fix (WGS-84). */
    private static void locate(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The fix carries both the wall clock and the elapsed-realtime clock, so its age is near
        // zero on either clock.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager hands the fix to whatever listeners the activity registered.
        shadowOf(manager).simulateLocation(fix);
    }

    /** A finger tap on the map just above the point (a marker's icon stands on its position). */
    private static void tap(MapView view, LatLng position) {
        Point p = view.getMap().getProjection().toScreenLocation(position);
        long now = SystemClock.uptimeMillis();
        // Touches 10 pixels above the point because the marker icon is drawn above its position.
        // Down and up at the same pixel 50 ms apart make a click rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
    }

    private static void chooseInSheet(int index) {
        // The sheet is the latest dialog, and its rows are the children of sheet_items in the
        // order they are offered.
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_items);
        items.getChildAt(index).performClick();
    }

    @Test
    public void nearbyGasStationsAreShownAndNavigatedTo() throws Exception {
        // Granted before the activity is built, so it can request location updates during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With both navigation apps installed, the sheet lists two rows, and indices 0 and 1 below
        // select them.
        installed("com.baidu.BaiduMap");
        installed("com.autonavi.minimap");
        BaiduQueryPOIActivity poi = Robolectric.buildActivity(BaiduQueryPOIActivity.class).setup().get();
        final MapView map = (MapView) poi.findViewById(R.id.poi_mapView);
        locate(39.9087, 116.3975);
        // Drains the main looper so the fix is delivered and the gas-station search around it
        // completes before the taps.
        shadowOf(Looper.getMainLooper()).idle();

        LatLng xidan = new LatLng(39.9135, 116.3800);
        tap(map, xidan);
        // The title lives in the info window that the tap adds inside the map view, so it is
        // looked up from the map, not from the activity.
        TextView title = (TextView) map.findViewById(R.id.tv_title);
        assertEquals("西单加油站", title.getText().toString());
        // A second tap replaces the info window, so the title is looked up again.
        tap(map, new LatLng(39.9170, 116.4110));
        assertEquals("王府井加油站", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());

        map.findViewById(R.id.tv_click).performClick();
        chooseInSheet(0);
        Intent baidu = shadowOf(poi).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        // The destination carries the last tapped station's coordinates, 39.917,116.411, together
        // with an address name.
        assertTrue(baidu.getData().toString().contains("destination=latlng:39.917,116.411|name:东城区王府井大街1号"));
        map.findViewById(R.id.tv_click).performClick();
        chooseInSheet(1);
        Intent amap = shadowOf(poi).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        // The second route goes out as a plain ACTION_VIEW with no package, and its start
        // coordinates are left empty.
        assertNull(amap.getPackage());
        assertTrue(amap.getData().toString().startsWith("androidamap://route?sourceApplication=softname&slat=&slon=&dlat=39.917&dlon=116.411"));
    }

    @Test
    public void parkingSearchAndNothingNearby() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaiduQueryPOIActivity poi = Robolectric.buildActivity(BaiduQueryPOIActivity.class).setup().get();
        MapView map = (MapView) poi.findViewById(R.id.poi_mapView);
        locate(39.9087, 116.3975);
        shadowOf(Looper.getMainLooper()).idle();
        // Switches the search category from gas stations to parking; the looper is drained so the
        // new search finishes.
        poi.findViewById(R.id.re_parking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(map, new LatLng(39.9120, 116.4180));
        assertEquals("东单停车场", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());

        // Lets three minutes of posted or timed work on the main looper run before the phone
        // reports a fix far from all the known places.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        locate(31.2304, 121.4737);
        shadowOf(Looper.getMainLooper()).idle();
        // After the move the parking button background is colorHome and no toast has been raised
        // yet. The message appears only when parking is searched again around the new fix.
        assertEquals(poi.getResources().getColor(R.color.colorHome),
                ((ColorDrawable) poi.findViewById(R.id.im_parking).getBackground()).getColor());
        assertNull(ShadowToast.getTextOfLatestToast());
        poi.findViewById(R.id.re_parking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("附近未找到结果", ShadowToast.getTextOfLatestToast());
    }
}
