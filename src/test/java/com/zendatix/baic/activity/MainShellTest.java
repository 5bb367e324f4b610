/*
 * Drives MainActivity under Robolectric against a stub backend that is started fresh for each
 * test. It checks which tab fragment is visible, what each tab loads from the server store, and
 * which screens its banners and rows start. setUp logs a fresh user in and stores a car, so
 * start-up routing opens nothing unless a test changes that; tearDown stops the server. Tests edit
 * server.store before building the activity and then poll with Backend.waitFor, because answers
 * arrive asynchronously. Started intents are read from the activity's or the application's shadow,
 * and expected scores, distances and addresses come from the stub's Trip arithmetic.
 */
package com.zendatix.baic.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.baic.Backend;
import com.zendatix.baic.R;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.fragment.CarLifeFragment;
import com.zendatix.baic.fragment.HomePageFragment;
import com.zendatix.baic.fragment.JourneyListFragment;
import com.zendatix.baic.fragment.PersonalFragment;
import com.zendatix.baic.listeners.CentralService;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.ui_elements.LoadingDialog;
import com.zendatix.baic.utilities.PreferenceStore;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;
import stubserver.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main shell's tabs and start-up routing, what each tab shows and opens, and pushes. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    private static final String TEL = "13900139000";
    private StubServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The UserModel singleton outlives each test instance, so logging it out first drops
        // anything an earlier test left behind.
        UserModel.getInstance().logout();
        user = Backend.loggedIn(server, TEL);
        // Cleared so that resume routing treats the stored car as settled;
        // everyResumeRoutesByDeviceAndCar sets it to true to reach the other route.
        UserModel.getInstance().setmNeedConfirmationCarData(false);
        // A stored car and no device: the profile routes nowhere.
        Store.Car car = new Store.Car();
        car.carBand = "北汽";
        car.carSerious = "EU5";
        car.carNo = "京A12345";
        // The car is keyed by the user's appId, which is the same key the routing test later
        // removes and replaces.
        server.store.cars.put(user.appId, car);
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Polls until the TextView with this id under root shows exactly the given text, so values
     * filled in by late server answers can be compared.
     */
    private static void untilText(final View root, final int id, final String text) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    /**
     * Waits until any activity start is recorded and then consumes it, so two calls in a row
     * expect two separate starts.
     */
    private static Intent started(final MainActivity main) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Strips the activity package so tests compare bare class names such as
     * "JourneyDetailActivity".
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName().replace("com.zendatix.baic.activity.", "");
    }

    /** Clicks the view and returns the screen it opened. */
    private static Intent open(MainActivity main, View view) throws Exception {
        // Clearing first makes sure the returned intent was caused by this click, not by set-up
        // routing or an earlier click.
        shadowOf(main).clearNextStartedActivities();
        view.performClick();
        return started(main);
    }

    /** The screens opened since the last look, by name. */
    private static Map<String, Intent> startedScreens(final MainActivity main, final int count) throws Exception {
        // The map is keyed by screen name, so two starts of the same screen count once and the
        // later intent wins.
        final Map<String, Intent> screens = new HashMap<String, Intent>();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains every recorded start, so screens started between polls are all
                // collected before the count is checked.
                for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) screens.put(screen(next), next);
                return screens.size() >= count;
            }
        });
        return screens;
    }

    /**
     * Returns the first attached fragment of the requested type, or fails the test with that
     * type's simple name.
     */
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void clickTab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idles the main looper briefly so the fragment transaction posted by the click has run
        // before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A trip as the SDK uploads it (mT): a fix a minute heading north at the speed, harsh starts first. */
    private Trip trip(int day, int hour, int minutes, double speed, int harshStarts) throws Exception {
        // The day is an offset from today (-1 is yesterday), and the start is set to the given
        // hour with minute 0.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, day);
        start.set(Calendar.HOUR_OF_DAY, hour);
        start.set(Calendar.MINUTE, 0);
        JSONArray mT = new JSONArray();
        // The loop emits minutes + 1 fixes, one per minute, so the trip spans exactly minutes; for
        // example, 30 gives 31 fixes covering 30 minutes.
        for (int i = 0; i <= minutes; i++) {
            // Fixes 1 to harshStarts get tp 51 and all others get 1; with harshStarts 3, fixes 1,
            // 2 and 3 are 51. Latitude grows by speed*60/111195 per fix, which is about 0.0081 for
            // speed 15, so distance scales with both speed and duration.
            mT.put(new JSONObject().put("tp", i > 0 && i <= harshStarts ? 51 : 1)
                    .put("saT", start.getTimeInMillis() + i * 60000L)
                    .put("lat", 31.2 + i * speed * 60 / 111195.0).put("lon", 121.4)
                    .put("spd", speed).put("accV", 2.0).put("ori", 0));
        }
        Trip trip = new Trip(user.appId, mT);
        // Adding the trip to the store makes it visible to every later request, so trips must
        // exist before the screen that loads them is built.
        server.store.trips.add(trip);
        return trip;
    }

    private static boolean showing(ImageView tabImage, int drawable) {
        // Drawables inflated from the same resource share one ConstantState, so comparing identity
        // tells whether the tab currently shows the pressed image.
        return tabImage.getDrawable().getConstantState() == tabImage.getResources().getDrawable(drawable).getConstantState();
    }

    private static void assertShown(MainActivity main, int shown) {
        // The four arrays are index-aligned: 0 is home, 1 is journeys, 2 is car and 3 is personal.
        // The journeys tab pairs with bg_car_press and the car tab with bg_usecar_press.
        int[] tabs = {R.id.image_main, R.id.image_journey, R.id.image_car, R.id.image_personal};
        int[] pressed = {R.drawable.bg_main_press, R.drawable.bg_car_press, R.drawable.bg_usecar_press, R.drawable.bg_personal_press};
        Class<?>[] screens = {HomePageFragment.class, JourneyListFragment.class, CarLifeFragment.class, PersonalFragment.class};
        for (int i = 0; i < 4; i++) {
            // Only index shown may be visible and pressed; every other fragment must be hidden and
            // unpressed. For example, assertShown(main, 2) expects only CarLifeFragment visible.
            assertEquals(screens[i].getSimpleName(), i != shown, tab(main, screens[i].asSubclass(Fragment.class)).isHidden());
            assertEquals(i == shown, showing((ImageView) main.findViewById(tabs[i]), pressed[i]));
        }
    }

    /**
     * Waits until the profile answer has copied the nickname into UserModel before walking the
     * tabs, so start-up requests have been answered when routing and recorder state are checked.
     */
    @Test
    public void tabsShowOneScreenAtATimeAndTheRecorderStarts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.nickName.equals(UserModel.getInstance().getFirstName());
            }
        });

        assertShown(main, 0);
        clickTab(main, R.id.image_journey);
        assertShown(main, 1);
        clickTab(main, R.id.image_car);
        assertShown(main, 2);
        clickTab(main, R.id.image_personal);
        assertShown(main, 3);
        clickTab(main, R.id.image_main);
        assertShown(main, 0);
        // The profile routed nowhere (a car, no device) and the recorder was configured and started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // The recorder config holds the appId as text, together with the secret the stub issued at
        // login.
        assertEquals(String.valueOf(user.appId), AppConfig.journeyConfig.userId);
        assertEquals(user.secret, AppConfig.journeyConfig.secretKey);
        // The service start is read from the application shadow, which is where it was recorded.
        assertEquals(CentralService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Traces routing on each resume. With no car and no device, the activation guide opens. With a
     * device but no car, add-car (carrying the device's obdId) and SIM attestation (status "0")
     * both open. With a car, only SIM attestation opens. Asking to confirm car data again brings
     * back the same pair.
     */
    @Test
    public void everyResumeRoutesByDeviceAndCar() throws Exception {
        // Removing the stored car makes the routing depend on whether a device exists.
        server.store.cars.remove(user.appId);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        assertEquals("DevicAactivationGuideActivity", screen(started(main)));

        // Binds the first stub device to the user by setting its appId; the next resume must
        // notice this without the activity being rebuilt.
        server.store.devices.values().iterator().next().appId = user.appId;
        controller.pause().resume();
        // One resume starts two screens, so they are collected together instead of one by one.
        Map<String, Intent> opened = startedScreens(main, 2);
        assertEquals(server.store.deviceOf(user.appId).obdId, opened.get("AppendMyCarActivity").getStringExtra("obdId"));
        assertEquals("0", opened.get("DevicSIMAttestationActivity").getStringExtra("status"));

        server.store.cars.put(user.appId, new Store.Car());
        controller.pause().resume();
        assertEquals("DevicSIMAttestationActivity", screen(started(main)));
        // Idling and then finding no start shows that nothing follows SIM attestation once a car
        // is stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        UserModel.getInstance().setmNeedConfirmationCarData(true);
        controller.pause().resume();
        // Only screen names are compared here, because the extras were already checked on the
        // first pass.
        assertEquals(opened.keySet(), startedScreens(main, 2).keySet());
    }

    /**
     * A disabled GPS provider alone does not prompt. With openSdk false, the profile turns
     * automatic recording off and no dialog appears. Once openSdk is true, a resume shows the
     * prompt, and its positive button opens location settings.
     */
    @Test
    public void gpsPromptOnlyWhenRecordingIsOn() throws Exception {
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        user.openSdk = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the profile answer to reach UserModel; otherwise the assertions below
                // could run before the preference is written.
                return Boolean.FALSE.equals(UserModel.getInstance().getOpen_SDK());
            }
        });
        // The default is true, so this passes only if false was actually stored.
        assertFalse(PreferenceStore.getInstance().getBoolean("isautocheckjourney", true));
        assertFalse(AppConfig.journeyConfig.isAutoMode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        user.openSdk = true;
        // Pausing and resuming the same activity requests the profile again, which now answers
        // openSdk true.
        controller.pause().resume();
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    /** The newest update offer other than the given one, once it has been shown (the tabs' loading dialogs aside). */
    private static Dialog updateOffer(final Dialog other) throws Exception {
        // A one-element array lets the anonymous Callable hand the found dialog back. The offer is
        // recognised by its btn_neg view, which the loading dialogs lack, and the last match in
        // shown order wins.
        final Dialog[] offer = new Dialog[1];
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog != other && dialog.findViewById(R.id.btn_neg) != null) offer[0] = dialog;
                }
                return offer[0] != null;
            }
        });
        return offer[0];
    }

    /**
     * Offers an optional update: latest 1.2 and minimum 1.0, against the app's 1.1. Ignoring it
     * closes the dialog, and a resume offers it again as a new dialog, so the second wait skips
     * the first one.
     */
    @Test
    public void ignoredOptionalUpdateIsOfferedAgainOnResume() throws Exception {
        // The seed is changed before the activity is built so that the very first version check
        // already sees it.
        server.store.seed.getJSONObject("appVersion").put("latest", "1.2").put("minimum", "1.0");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog first = updateOffer(null);
        ((Button) first.findViewById(R.id.btn_neg)).performClick();
        assertFalse(first.isShowing());

        controller.pause().resume();
        Dialog again = updateOffer(first);
        assertTrue(again.isShowing());
        // The repeated offer keeps the same negative-button text as the first one.
        assertEquals("默默忽略", ((Button) again.findViewById(R.id.btn_neg)).getText().toString());
    }

    /**
     * True while any LoadingDialog is still on screen; dialogs that were shown and then dismissed
     * fail isShowing and are skipped.
     */
    private static boolean loadingShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /**
     * Home totals come from two trips: 30 minutes at speed 15 yesterday, and 20 minutes at speed
     * 20 with three harsh starts today. The time reads 50 (30 + 20). The distance is the sum
     * rounded to two decimals and reparsed, so trailing zeros drop. The overall score is each risk
     * score weighted by its trip's distance, then rounded.
     */
    @Test
    public void homeShowsTotalsAndOpensItsPages() throws Exception {
        Trip a = trip(-1, 8, 30, 15, 0), b = trip(0, 8, 20, 20, 3);
        MainActivity main;
        // The server answers nothing while the test holds its store: the home tab shows it is loading.
        synchronized (server.store) {
            // The activity is built while the store is locked, so the loading dialog has to be
            // checked inside the block, before answers are let through.
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(loadingShown());
        }
        View home = tab(main, HomePageFragment.class).getView();
        double km = a.distanceKm() + b.distanceKm();
        untilText(home, R.id.entirety_point,
                String.valueOf(Math.round((a.riskScore() * a.distanceKm() + b.riskScore() * b.distanceKm()) / km)));
        assertEquals("50", ((TextView) home.findViewById(R.id.tv_accumulated_time)).getText().toString());
        assertEquals(String.valueOf(Double.parseDouble(Trip.decimals(km, 2))),
                ((TextView) home.findViewById(R.id.tv_accumulated_distance)).getText().toString());
        // The example marker stays invisible because real trips exist.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_is_example).getVisibility());

        final ViewPager banners = (ViewPager) home.findViewById(R.id.home_page_viewpage);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test also waits for loading to end, so the banner click does not land while
                // the tab is still loading.
                return banners.getChildCount() > 0 && !loadingShown();
            }
        });
        Intent page = open(main, banners.getChildAt(0));
        assertEquals("WebViewHaveHeadActivity", screen(page));
        assertEquals("http://activity.example/safe-driving.html", page.getStringExtra("linkUrl"));
        // The car-things row opens a web page whose link ends in the violation form path.
        assertTrue(open(main, home.findViewById(R.id.rl_car_thing)).getStringExtra("linkUrl").endsWith("violateRregulate/form.html"));
        assertEquals("http://h5.edaijia.cn/app/index.html", open(main, home.findViewById(R.id.rl_car_noopsyche)).getStringExtra("linkUrl"));
        assertEquals("BaiduQueryPOIActivity", screen(open(main, home.findViewById(R.id.car_maintain))));
    }

    /**
     * With no banners seeded, the bundled image fills two pages and neither opens anything. Moving
     * to page 1 gives three children. With one banner seeded, it is also shown twice, and both
     * pages open its link.
     */
    @Test
    public void bannerCountsAndTheDefaultImage() throws Exception {
        server.store.seed.put("banners", new JSONArray());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, HomePageFragment.class).getView();
        final ViewPager banners = (ViewPager) home.findViewById(R.id.home_page_viewpage);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // There are two children even with no banners, because the default image takes
                // both pages.
                return banners.getChildCount() == 2;
            }
        });
        // None: the bundled image (720 wide) twice, and a tap opens nothing.
        shadowOf(main).clearNextStartedActivities();
        // Clicking both pages and then finding no start shows that the default image carries no
        // link.
        banners.getChildAt(0).performClick();
        banners.getChildAt(1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable image = ((ImageView) banners.getChildAt(1)).getDrawable();
                // Decoding can lag behind layout, so the test waits for the drawable and
                // recognises the bundled image by its 720 intrinsic width.
                return image != null && image.getIntrinsicWidth() == 720;
            }
        });
        // Two pages: on the second, both neighbours have views of their own.
        banners.setCurrentItem(1, false);
        assertEquals(3, banners.getChildCount());

        // One: shown twice, each opening its link; the home tab reloads each time it is shown again.
        server.store.seed.put("banners", new JSONArray().put(new JSONObject().put("image", "banner1.png").put("link", "http://a.example/1")));
        // The old first page is kept so the wait can tell the reloaded pager apart from the stale
        // one.
        final View before = banners.getChildAt(0);
        clickTab(main, R.id.image_car);
        // Leaving for the car tab and coming back reloads home, which then picks up the one-banner
        // seed.
        clickTab(main, R.id.image_main);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banners.getChildCount() == 2 && banners.getChildAt(0) != before;
            }
        });
        assertEquals("http://a.example/1", open(main, banners.getChildAt(0)).getStringExtra("linkUrl"));
        assertEquals("http://a.example/1", open(main, banners.getChildAt(1)).getStringExtra("linkUrl"));
    }

    /**
     * The h800dp qualifier gives a tall screen, so RecyclerView lays out both day groups as
     * children. The top card shows the latest trip: its score, distance to two decimals, 40
     * minutes, integral and start address. The rest are grouped by day, newest day first.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void journeysShowTheLatestAndTheRestByDay() throws Exception {
        // There are three trips: older from yesterday, plus earlier at 7 and latest at 8 today;
        // latest is the one shown on the top card.
        Trip older = trip(-1, 9, 30, 15, 0), earlier = trip(0, 7, 20, 15, 1), latest = trip(0, 8, 40, 22, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, R.id.image_journey);
        View journeys = tab(main, JourneyListFragment.class).getView();
        untilText(journeys, R.id.tv_score, String.valueOf(latest.riskScore()));
        assertEquals(Trip.decimals(latest.distanceKm(), 2), ((TextView) journeys.findViewById(R.id.tv_mil)).getText().toString());
        assertEquals("40", ((TextView) journeys.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(String.valueOf(latest.integral()), ((TextView) journeys.findViewById(R.id.tv_point)).getText().toString());
        assertEquals(Trip.address(latest.points.get(0)), ((TextView) journeys.findViewById(R.id.tv_startAddress)).getText().toString());

        // Today's other journey, then yesterday's.
        final RecyclerView days = (RecyclerView) journeys.findViewById(R.id.rv_journey_list);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two day groups are expected: today, holding only earlier, and yesterday, holding
                // older. Latest is not repeated in the list.
                return days.getChildCount() == 2;
            }
        });
        ViewGroup today = (ViewGroup) days.getChildAt(0).findViewById(R.id.layout_inner);
        assertEquals(1, today.getChildCount());
        View row = today.getChildAt(0);
        assertEquals(String.valueOf(earlier.riskScore()), ((TextView) row.findViewById(R.id.tv_inner_score)).getText().toString());
        // The row's duration carries its unit suffix, unlike the top card's bare "40".
        assertEquals("20分钟", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        assertEquals(Trip.decimals(older.distanceKm(), 2) + "公里", ((TextView) ((ViewGroup) days.getChildAt(1)
                .findViewById(R.id.layout_inner)).getChildAt(0).findViewById(R.id.tv_journey_mil)).getText().toString());

        // Clicking a row opens the detail screen, with the trip passed in a Bundle under
        // "journey".
        Intent detail = open(main, row);
        assertEquals("JourneyDetailActivity", screen(detail));
        Bundle journey = detail.getBundleExtra("journey");
        assertEquals(Trip.time(earlier.startMs()), journey.getString("startTime"));
        // accelCount equals the number of tp 51 events the stub counts for earlier, which is one.
        assertEquals(String.valueOf(earlier.events(51, false).size()), journey.getString("accelCount"));
        assertEquals(Trip.time(latest.startMs()),
                open(main, journeys.findViewById(R.id.gradient_progress_bar)).getBundleExtra("journey").getString("startTime"));
        assertEquals("JourneySummarizeActivity", screen(open(main, journeys.findViewById(R.id.tv_summarize))));
    }

    /**
     * After a refresh broadcast finds no trips, the list must drop its old day group instead of
     * keeping stale rows.
     */
    @Test
    public void journeysReloadedEmptyLeaveNoRows() throws Exception {
        trip(-1, 9, 30, 15, 0);
        trip(0, 8, 40, 22, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, R.id.image_journey);
        final RecyclerView days = (RecyclerView) tab(main, JourneyListFragment.class).getView().findViewById(R.id.rv_journey_list);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only one day group appears, because today's single trip sits on the top card and
                // only yesterday's is listed.
                return days.getChildCount() == 1;
            }
        });

        server.store.trips.clear();
        // "RefreshDataReceive" is the broadcast that makes the journeys tab reload.
        main.sendBroadcast(new Intent("RefreshDataReceive"));
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return days.getChildCount() == 0;
            }
        });
    }

    @Test
    public void carTabShowsTheCarAndOpensItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, R.id.image_car);
        View car = tab(main, CarLifeFragment.class).getView();
        // The car's brand and series from setUp are joined with a single space.
        untilText(car, R.id.tv_mycar_type, "北汽 EU5");
        assertEquals("用车", ((TextView) car.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("CarLocationActivity", screen(open(main, car.findViewById(R.id.l_car_location))));
        assertEquals("EFenceActivity", screen(open(main, car.findViewById(R.id.l_efence))));
    }

    /**
     * The Me tab shows the plate and nickname from the profile and the point total from the store
     * after one trip, and each row opens its own screen.
     */
    @Test
    public void meTabShowsTheProfileAndOpensEveryRow() throws Exception {
        trip(0, 8, 30, 20, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, R.id.image_personal);
        View me = tab(main, PersonalFragment.class).getView();
        untilText(me, R.id.tv_my_carnum, "京A12345");
        untilText(me, R.id.tv_name, user.nickName);
        assertEquals(String.valueOf(server.store.points(user.appId)), ((TextView) me.findViewById(R.id.tv_my_point_num)).getText().toString());

        // rows and opened are index-aligned; open() clears earlier starts before each click, so
        // every check sees only its own row's screen.
        int[] rows = {R.id.layout_device, R.id.layout_seting, R.id.layout_all_point, R.id.layout_feedback, R.id.layout_mycar,
                R.id.iv_message, R.id.layout_edit, R.id.layout_coupon};
        String[] opened = {"BindDeviceActivity", "SettingActivity", "PointDetailActivity", "FeedbackActivity", "MyCarActivity",
                "SystemMessageActivity", "UserSettingActivity", "WebViewHaveHeadActivity"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(opened[i], screen(open(main, me.findViewById(rows[i]))));
        }
        // The coupon row's web page link ends in the renewal ticket apply path.
        assertTrue(open(main, me.findViewById(R.id.layout_coupon)).getStringExtra("linkUrl").endsWith("renewalTicket/apply.html"));
    }

    /** A push as the JPush service delivers it to the app. */
    private static void push(String action, String alert) {
        // The broadcast is sent on the application context and limited to the app's package and
        // category, so only the app's own receivers get it. It carries notification id 7 and an
        // empty JSON extra.
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_ALERT, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{}"));
    }

    /**
     * Receiving a push refreshes the open journeys tab to the newly stored trip. Opening the push
     * starts MainActivity with FLAG_ACTIVITY_NEW_TASK, and that start is recorded on the
     * application.
     */
    @Test
    public void notificationRefreshesJourneysAndOpeningItShowsTheApp() throws Exception {
        Trip first = trip(0, 7, 20, 15, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickTab(main, R.id.image_journey);
        View journeys = tab(main, JourneyListFragment.class).getView();
        untilText(journeys, R.id.tv_score, String.valueOf(first.riskScore()));

        // The trip is stored before the push so the refresh the push triggers can find it.
        Trip uploaded = trip(0, 9, 45, 25, 4);
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您有一条新的行程");
        untilText(journeys, R.id.tv_score, String.valueOf(uploaded.riskScore()));
        assertEquals("45", ((TextView) journeys.findViewById(R.id.tv_duration)).getText().toString());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "您有一条新的行程");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * A push with this alert text logs the user out: Login opens, MainActivity finishes, the appId
     * resets to -1 and a toast explains why.
     */
    @Test
    public void loggedInElsewhereNotificationLogsOut() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Discards starts recorded during set-up, so the next start read is the one the push
        // caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "您的账号已在其他设备登录");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Login.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(-1, UserModel.getInstance().getmAppId());
        assertEquals("该账号已在其他设备登录，您需要重新登录", ShadowToast.getTextOfLatestToast());
    }
}
