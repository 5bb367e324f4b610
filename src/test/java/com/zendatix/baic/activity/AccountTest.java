/*
 * Drives the sign-in screens against the stub server. Each test starts a fresh server and logs out
 * the saved user, then builds Login, PasswordLogin or ForgetPasswordActivity in Robolectric, types
 * and clicks by view id, and waits through Backend.waitFor for a toast, an alert or a started
 * activity. Some tests replace a server route to shape its answer, or send an ApiRequest directly.
 * Each result is checked on both sides: in the app through UserModel, started intents and dialogs,
 * and in server.store.
 */
package com.zendatix.baic.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.zendatix.baic.Backend;
import com.zendatix.baic.R;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.models.requestModels.GetAuchCodeModel;
import com.zendatix.baic.models.requestModels.LogoutRequestModel;
import com.zendatix.baic.request.GetAuthCodeRequest;
import com.zendatix.baic.request.GetForgetPasswordAuthCodeRequest;
import com.zendatix.baic.request.LogoutRequest;
import com.zendatix.baic.ui_elements.LoadingDialog;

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
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Agreements, logging in by code or password, the saved session, reset, logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private static final String TEL = "13800138000";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Clearing the saved session keeps Login from jumping straight to MainActivity, as
        // savedSessionSkipsLogin shows it otherwise does.
        UserModel.getInstance().logout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(android.app.Activity activity, int id) {
        // performClick runs the click listener at once, on the test thread.
        activity.findViewById(id).performClick();
    }

    /**
     * peek leaves the intent queued while waiting, so the get afterwards returns that same intent
     * and removes it.
     */
    private static Intent started(final android.app.Activity activity) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Sends the login code from the screen and returns it as the SMS would bring it. */
    private String sendCode(android.app.Activity activity, String purpose) throws Exception {
        // The code is requested with bt_judge; codeSendAnswerWithoutSuccessShowsItsError uses
        // button1 instead.
        type(activity, R.id.et_login_username, TEL);
        click(activity, R.id.bt_judge);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only this exact toast text ends the wait, so any other toast lets waitFor run
                // into its 10 s timeout.
                return "验证码已发送至您的手机，请注意查收".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The store keys codes by purpose and number joined with a colon, so "login" and "findpw"
        // codes for the same number are kept apart.
        return server.store.smsCodes.get(purpose + ":" + TEL).code;
    }

    private static GetAuchCodeModel tel() {
        GetAuchCodeModel model = new GetAuchCodeModel();
        model.setTel(TEL);
        return model;
    }

    private static String latestAlert() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The message of the most recent alert is returned as text for the tests to compare.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void termsLinkOpensTheAgreementPage() {
        // On a fresh launch Login shows the terms dialog, which getLatestDialog returns.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        Dialog terms = ShadowDialog.getLatestDialog();

        terms.findViewById(R.id.privacyTv).performClick();

        Intent link = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewTitleActivity.class.getName(), link.getComponent().getClassName());
        WebViewTitleActivity page = Robolectric.buildActivity(WebViewTitleActivity.class, link).setup().get();
        // The agreement page is recognised by the type=100 ending of the URL its WebView loaded.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("type=100"));
    }

    @Test
    public void decliningTheTermsTwiceEndsTheApp() {
        Robolectric.buildActivity(Login.class).setup();
        // The first decline replaces the terms dialog with a second dialog, whose own decline
        // button kills the process.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_quxiao).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());

        exit.findViewById(R.id.bt_quxiao).performClick();

        // ShadowProcess records killProcess calls instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void logInBySmsCode() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The terms are accepted first so the login form can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_queren).performClick();

        type(login, R.id.et_login_password, sendCode(login, "login"));
        // After a code is sent, button1 no longer shows its send label.
        assertNotEquals("发送验证码", ((android.widget.Button) login.findViewById(R.id.button1)).getText().toString());
        click(login, R.id.btn_login1);

        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        Store.User user = server.store.userByTel(TEL);
        assertEquals(user.appId, UserModel.getInstance().getmAppId());
        assertEquals(user.secret, UserModel.getInstance().getSecretKey());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        // The code request's answer carries no code field, so a test can only learn the code from
        // the store, as sendCode does.
        assertFalse(Backend.send(new GetAuthCodeRequest(tel())).getResponseJson().has("code"));
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_queren).performClick();
        String code = sendCode(login, "login");

        // The typed code always differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(login, R.id.et_login_password, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login1);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });

        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty secret key is the logged-out state left by setUp, so the refused login saved
        // nothing.
        assertEquals("", UserModel.getInstance().getSecretKey());
    }

    @Test
    public void codeSendAnswerWithoutSuccessShowsItsError() throws Exception {
        // The replaced route answers with errorCode 0 and a description, and the screen shows that
        // description in an alert.
        server.route("/api_bq/login/smssend", new StubServer.Endpoint() {
            public JSONObject handle(StubServer.Call call) throws Exception {
                return new JSONObject().put("errorCode", 0).put("errorDescription", "服务繁忙");
            }
        });
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.et_login_username, TEL);
        click(login, R.id.button1);

        assertEquals("服务繁忙", latestAlert());
    }

    @Test
    public void savedSessionSkipsLogin() {
        // With a saved session, Login starts MainActivity and finishes itself during setup.
        UserModel.getInstance().setmAppId(1001);
        UserModel.getInstance().setSecretKey("saved");
        UserModel.getInstance().save();

        Login login = Robolectric.buildActivity(Login.class).setup().get();

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInByPasswordWithShowHide() throws Exception {
        server.store.newUser(TEL).password = "secret12";
        PasswordLogin login = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        type(login, R.id.et_login_username, TEL);
        type(login, R.id.et_login_password, "secret12");
        EditText password = (EditText) login.findViewById(R.id.et_login_password);
        // The password field's transformation is captured before the eye icon is clicked, so the
        // test can check that clicking changes it.
        Object hidden = password.getTransformationMethod();
        click(login, R.id.iv_look_world);
        assertNotEquals(hidden, password.getTransformationMethod());
        // iv_login_02 is clicked before logging in, in every password test here.
        click(login, R.id.iv_login_02);

        click(login, R.id.btn_login1);

        assertEquals(MainActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals(server.store.userByTel(TEL).secret, UserModel.getInstance().getSecretKey());
    }

    @Test
    public void credentialsAtTheTopLevelAlsoLogIn() throws Exception {
        // This answer puts appId and secret directly at the top level of the ok() object; the
        // password login and the code login below both go through this route.
        server.route("/api_bq/login/loginuser", new StubServer.Endpoint() {
            public JSONObject handle(StubServer.Call call) throws Exception {
                return StubServer.ok().put("appId", 1001).put("secret", "top-level");
            }
        });
        PasswordLogin byPassword = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        type(byPassword, R.id.et_login_username, TEL);
        type(byPassword, R.id.et_login_password, "secret12");
        click(byPassword, R.id.iv_login_02);
        click(byPassword, R.id.btn_login1);
        assertEquals(MainActivity.class.getName(), started(byPassword).getComponent().getClassName());
        assertEquals("top-level", UserModel.getInstance().getSecretKey());

        UserModel.getInstance().logout();
        Login byCode = Robolectric.buildActivity(Login.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_queren).performClick();
        type(byCode, R.id.et_login_username, TEL);
        // No code was sent in this test, so this login is not checked against an issued code.
        type(byCode, R.id.et_login_password, "123456");
        click(byCode, R.id.btn_login1);
        assertEquals(MainActivity.class.getName(), started(byCode).getComponent().getClassName());
        assertEquals(1001, UserModel.getInstance().getmAppId());
    }

    @Test
    public void loadingGoesAwayWhenTheNetworkDropsMidRequest() throws Exception {
        server.store.newUser(TEL).password = "secret12";
        PasswordLogin login = Robolectric.buildActivity(PasswordLogin.class).setup().get();
        type(login, R.id.et_login_username, TEL);
        type(login, R.id.et_login_password, "wrongpw1");
        click(login, R.id.iv_login_02);
        final Dialog loading;
        // The server answers nothing while the test holds its store.
        synchronized (server.store) {
            click(login, R.id.btn_login1);
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            // A null active network info makes the app see no connection.
            shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }

        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        Store.User user = server.store.newUser(TEL);
        final ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // Password reset uses codes stored under the "findpw" purpose.
        String code = sendCode(reset, "findpw");
        type(reset, R.id.et_auth_code, code);
        click(reset, R.id.btn_next);
        // The reset form is shown after next even with a wrong code, as the following test shows,
        // so the code is only checked when the new password is submitted.
        assertEquals(View.VISIBLE, reset.findViewById(R.id.re_reset).getVisibility());

        type(reset, R.id.et_password_rest, "newpass1");
        click(reset, R.id.btn_uploud);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reset.isFinishing();
            }
        });

        // The new password is checked in the server's store, not in the app.
        assertEquals("newpass1", user.password);
    }

    @Test
    public void wrongResetCodeIsRefusedByTheServer() throws Exception {
        Store.User user = server.store.newUser(TEL);
        assertFalse(Backend.send(new GetForgetPasswordAuthCodeRequest(tel())).getResponseJson().has("code"));
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        String code = sendCode(reset, "findpw");
        type(reset, R.id.et_auth_code, code.equals("000000") ? "111111" : "000000");
        click(reset, R.id.btn_next);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.re_reset).getVisibility());

        type(reset, R.id.et_password_rest, "newpass1");
        click(reset, R.id.btn_uploud);

        // The refusal shows the server's message in an alert, leaves the stored password unset and
        // keeps the screen open.
        assertEquals("验证码错误或已过期", latestAlert());
        assertNull(user.password);
        assertFalse(reset.isFinishing());
    }

    @Test
    public void loginElsewhereEndsTheSessionWith102() throws Exception {
        Store.User user = Backend.loggedIn(server, TEL);
        // The server now expects a different secret than the one saved on the device, so the
        // signed request below is refused with 102.
        user.secret = "issued-to-another-device";
        LogoutRequestModel model = new LogoutRequestModel();
        model.setAppId(user.appId);
        LogoutRequest request = new LogoutRequest(model);
        // Signing uses the saved secret, which the server no longer accepts.
        request.setSigned(true);

        Backend.send(request);

        assertEquals(102, request.getErrorCode());
        // A 102 answer clears the saved secret and starts Login through the application rather
        // than from an activity.
        assertEquals("", UserModel.getInstance().getSecretKey());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
