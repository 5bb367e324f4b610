/*
 * Exercises the screens reached from the Me tab under Robolectric, building each activity on its
 * own against a fresh stub server and logged-in user. Tests seed server.store with trips, messages
 * and passwords, or replace a route to force a failure. They act through clicks, typed text and
 * synthetic touches, then poll with Backend.waitFor because replies are asynchronous. Results are
 * read from views, toasts and dialogs as well as from the store or user record the stub changed,
 * so each check confirms that the screen and the server agree.
 */
package com.zendatix.baic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatix.baic.Backend;
import com.zendatix.baic.R;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.Trip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points, messages, feedback, settings, profile, password change, log out. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private static final String TEL = "13900139000";
    private StubServer server;
    private Store.User user;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // UserModel is a singleton shared across tests, so it is logged out before each fresh
        // login.
        UserModel.getInstance().logout();
        user = Backend.loggedIn(server, TEL);
        // As the Me tab leaves it after getuserdetails.
        UserModel.getInstance().setOpen_SDK(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates count trips one hour apart, each with two fixes ten minutes and 0.1 degrees of
     * latitude apart. With count 2, they start two hours and one hour before now.
     */
    private void addTrips(int count) throws Exception {
        long start = System.currentTimeMillis() - count * 3600000L;
        for (int i = 0; i < count; i++) {
            JSONArray points = new JSONArray();
            for (int p = 0; p < 2; p++) {
                points.put(new JSONObject().put("tp", 0).put("saT", start + i * 3600000L + p * 600000L)
                        .put("lat", 31.2 + 0.1 * p).put("lon", 121.4).put("spd", 18.0));
            }
            server.store.trips.add(new Trip(user.appId, points));
        }
    }

    /**
     * A short alias so the tests read as waitFor(...).
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        Backend.waitFor(condition);
    }

    /**
     * Waits for a start recorded on this activity and consumes it.
     */
    private static Intent startedBy(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The same as startedBy, but for starts recorded on the application, where logout and password
     * change start Login.
     */
    private static Intent startedByApp() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Once a footer is added, ListView's adapter counts the footer too, so footers are subtracted
     * to count data rows. A null adapter keeps the wait going.
     */
    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows;
            }
        });
    }

    /**
     * Sets the text directly, with no key events, so any listeners see only the final value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Sends a single-pointer event at x 10 and the given y, with the down time and event time
     * equal.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /** Drags the content down by the distance; lets go when release is true. */
    private static void pull(View layout, float distance, boolean release) {
        // The drag starts at y 10 and moves to 10 + distance, so 300 pulls the content 300 pixels.
        touch(layout, MotionEvent.ACTION_DOWN, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 10 + distance);
        touch(layout, MotionEvent.ACTION_MOVE, 10 + distance);
        // Without the up event the layout stays pulled, which leaves its header showing.
        if (release) touch(layout, MotionEvent.ACTION_UP, 10 + distance);
    }

    /**
     * The drawable's shadow reports the resource id it was created from, which lets the test
     * compare on/off icons by id.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads with a default of true, so recording counts as off only when false was stored.
     */
    private static boolean autoRecording() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isautocheckjourney", true);
    }

    /**
     * The points list shows one row per trip and the balance from the store. A released 300 pull
     * refreshes and picks up a third trip. A held 100 pull shows the header with the last refresh
     * time.
     */
    @Test
    public void pointsBalanceAndPullToRefresh() throws Exception {
        addTrips(2);
        PointDetailActivity points = Robolectric.buildActivity(PointDetailActivity.class).setup().get();
        ListView list = (ListView) points.findViewById(R.id.present_money_listview);
        waitForRows(list, 2);

        assertEquals(String.valueOf(server.store.points(user.appId)),
                ((TextView) points.findViewById(R.id.present_textview_money)).getText().toString());
        TextView money = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_present_money);
        // Row 0 shows "+" followed by the integral of the first trip tripsOf returns.
        assertEquals("+" + server.store.tripsOf(user.appId).get(0).integral(), money.getText().toString());

        addTrips(1);
        View layout = points.findViewById(R.id.pullrefersh);
        pull(layout, 300, true);
        waitForRows(list, 3);

        pull(layout, 100, false);
        // The header is taken to be the pull layout's first child.
        TextView header = (TextView) ((ViewGroup) layout).getChildAt(0);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertTrue(header.getText().toString().contains("上次刷新："));
    }

    /**
     * With 21 trips and pages of 20, the first page fills up and gets a footer. Clicking the
     * footer loads one more row, and because that page holds fewer than 20, the footer is removed.
     */
    @Test
    public void pagingFooterLoadsTheNextPageUntilAShortOne() throws Exception {
        addTrips(21);
        PointDetailActivity points = Robolectric.buildActivity(PointDetailActivity.class).setup().get();
        ListView list = (ListView) points.findViewById(R.id.present_money_listview);
        waitForRows(list, 20);
        assertEquals(1, list.getFooterViewsCount());

        // Position 20 lies past the 20 data rows, so getView returns the footer view.
        list.getAdapter().getView(20, null, list).performClick();
        waitForRows(list, 21);

        assertEquals(0, list.getFooterViewsCount());
    }

    /**
     * Two messages are listed newest first, so the one added second is row 0, and its time is
     * filled in.
     */
    @Test
    public void systemMessages() throws Exception {
        server.store.addMessage(user.appId, 1, "865067026358451", "您的设备已绑定");
        server.store.addMessage(user.appId, 2, "", "您的行程已评分");
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lv_system_message);
        waitForRows(list, 2);

        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("您的行程已评分", ((TextView) newest.findViewById(R.id.tv_message)).getText().toString());
        assertFalse(((TextView) newest.findViewById(R.id.tv_time)).getText().toString().isEmpty());
    }

    @Test
    public void systemMessagesSurviveAFailedRequest() throws Exception {
        // The route throws on every call, so the request always fails; the screen shows a toast
        // and never sets an adapter.
        server.route("/api_bq/home/gethistorysysmsg", new StubServer.Endpoint() {
            public JSONObject handle(StubServer.Call call) {
                throw new IllegalStateException("down");
            }
        });
        SystemMessageActivity messages = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });

        assertNull(((ListView) messages.findViewById(R.id.lv_system_message)).getAdapter());
    }

    /**
     * Valid feedback is stored under the user's appId as exactly the typed text, and the screen
     * finishes with a toast.
     */
    @Test
    public void sendFeedback() throws Exception {
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_feedback, "行程记录很准确，希望增加夜间模式");
        feedback.findViewById(R.id.btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });

        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("行程记录很准确，希望增加夜间模式"), server.store.feedback.get(user.appId));
    }

    /**
     * Whitespace-only feedback counts as empty. The assertions run right after the click with no
     * waiting, so the refusal happens synchronously and nothing reaches the store.
     */
    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.et_feedback, "   ");
        feedback.findViewById(R.id.btn_ok).performClick();

        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertNull(server.store.feedback.get(user.appId));
    }

    @Test
    public void settingsRecordingCacheHelpAboutAndPrivacy() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.auto_check_rl).getVisibility());
        assertEquals(R.drawable.setting_auto_check_on, imageOf(settings, R.id.auto_check_cb));

        settings.findViewById(R.id.auto_check_cb).performClick();
        // Turning automatic recording off asks first, and the negative button is the one that
        // switches it off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(autoRecording());
        assertFalse(AppConfig.journeyConfig.isAutoMode);
        assertEquals(R.drawable.setting_auto_check_off, imageOf(settings, R.id.auto_check_cb));
        // Back on the tabs, the profile (open_SDK true) keeps the choice.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return user.nickName.equals(UserModel.getInstance().getFirstName());
            }
        });
        assertFalse(autoRecording());

        File cached = new File(settings.getExternalCacheDir(), "image.tmp");
        // A file is written into the external cache so that clearing can be checked by the file
        // disappearing.
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        settings.findViewById(R.id.rl_clear_cache).performClick();
        assertFalse(cached.exists());

        settings.findViewById(R.id.rl_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewHaveHeadActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("linkUrl").endsWith("help_android.html"));

        settings.findViewById(R.id.about_us).performClick();
        // The about screen is built from the intent the click started, so it receives whatever the
        // settings screen passed.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("当前版本：1.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        settings.findViewById(R.id.rl_yinsi).performClick();
        YinSiActivity privacy = Robolectric.buildActivity(YinSiActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("当前版本：1.1", ((TextView) privacy.findViewById(R.id.tv_appCode)).getText().toString());
        privacy.findViewById(R.id.platformTv).performClick();
        assertTrue(shadowOf(privacy).getNextStartedActivity().getStringExtra("linkUrl").endsWith("type=101"));
    }

    @Test
    public void autoRecordingTurnsOnAtOnceButOffOnlyAfterConfirming() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isautocheckjourney", false).commit();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.setting_auto_check_off, imageOf(settings, R.id.auto_check_cb));

        settings.findViewById(R.id.auto_check_cb).performClick();
        // Turning recording on applies at once, without any dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(autoRecording());
        assertTrue(AppConfig.journeyConfig.isAutoMode);

        settings.findViewById(R.id.auto_check_cb).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button on the off-confirmation leaves recording and its icon on.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(autoRecording());
        assertEquals(R.drawable.setting_auto_check_on, imageOf(settings, R.id.auto_check_cb));
    }

    /**
     * Log out is confirmed through bt_queren. The stub clears the user's secret, UserModel's appId
     * becomes -1, and Login starts on the application.
     */
    @Test
    public void logOut() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_zhuxiao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_queren).performClick();

        assertEquals(Login.class.getName(), startedByApp().getComponent().getClassName());
        assertEquals("", user.secret);
        assertEquals(-1, UserModel.getInstance().getmAppId());
    }

    @Test
    public void editProfile() throws Exception {
        // headURL passes the user's current portrait URL into the screen.
        UserSettingActivity profile = Robolectric.buildActivity(UserSettingActivity.class,
                new Intent().putExtra("headURL", user.portrait)).setup().get();

        profile.findViewById(R.id.rl_nickname).performClick();
        // Idling lets the nickname dialog appear before it is fetched as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.firstNameTextEntry)).setText("老司机");
        dialog.findViewById(R.id.positiveButton).performClick();
        final TextView name = (TextView) profile.findViewById(R.id.tv_nickname);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().toString().equals("老司机");
            }
        });
        // The stub's user record now holds the new nickname, which shows the change reached the
        // server.
        assertEquals("老司机", user.nickName);

        profile.findViewById(R.id.rl_portrait).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        byte[] image = new byte[1024];
        // 1024 bytes following i * 7 truncated to a byte, so the round trip compares content and
        // not just size.
        for (int i = 0; i < image.length; i++) image[i] = (byte) (i * 7);
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), image);
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "头像已更新".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Downloads from user.portrait, which the stub points at the uploaded image.
        InputStream served = new URL(user.portrait).openStream();
        byte[] back = new byte[2048];
        int n = 0;
        // Reads until the stream ends or the 2048-byte buffer is full; the buffer is twice the
        // upload size, so any extra bytes would show up as a length mismatch.
        for (int r; (r = served.read(back, n, back.length - n)) > 0; ) n += r;
        served.close();
        assertArrayEquals(image, Arrays.copyOf(back, n));

        profile.findViewById(R.id.rl_password).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A successful change stores the new password, clears the secret and opens Login. Logging in
     * again with the new password opens MainActivity and sets the new secret.
     */
    @Test
    public void changePasswordThenLogInAgain() throws Exception {
        user.password = "oldpass1";
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(change, R.id.et_login_password_old, "oldpass1");
        type(change, R.id.et_login_password1, "newpass1");
        change.findViewById(R.id.btn_logon).performClick();

        assertEquals(Login.class.getName(), startedByApp().getComponent().getClassName());
        assertEquals("newpass1", user.password);
        assertEquals("", user.secret);

        PasswordLogin login = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        type(login, R.id.et_login_username, TEL);
        type(login, R.id.et_login_password, "newpass1");
        login.findViewById(R.id.iv_login_02).performClick();
        login.findViewById(R.id.btn_login1).performClick();
        assertEquals(MainActivity.class.getName(), startedBy(login).getComponent().getClassName());
        // The client's secret must equal the one the stub issued at this fresh login.
        assertEquals(user.secret, UserModel.getInstance().getSecretKey());
    }

    /**
     * A wrong old password shows the server's message in a dialog, leaves the password and secret
     * untouched, and starts nothing.
     */
    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        user.password = "oldpass1";
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(change, R.id.et_login_password_old, "guess123");
        type(change, R.id.et_login_password1, "newpass1");
        change.findViewById(R.id.btn_logon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        assertEquals("原密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("oldpass1", user.password);
        assertFalse(user.secret.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * An answer with errorCode 0 counts as a failure: its description is shown and the secret
     * stays, so there is no logout.
     */
    @Test
    public void changeAnswerWithoutSuccessShowsItsError() throws Exception {
        server.route("/api_bq/login/changepassword", new StubServer.Endpoint() {
            public JSONObject handle(StubServer.Call call) throws Exception {
                return new JSONObject().put("errorCode", 0).put("errorDescription", "服务繁忙");
            }
        });
        ModifyPasswordActivity change = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(change, R.id.et_login_password_old, "oldpass1");
        type(change, R.id.et_login_password1, "newpass1");
        change.findViewById(R.id.btn_logon).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        assertEquals("服务繁忙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(user.secret.isEmpty());
    }
}
