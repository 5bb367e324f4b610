/*
 * Robolectric tests that launch WelcomeActivity against a stub backend and check where it leads:
 * straight to Login, to a mandatory or optional update dialog, or through a permission explanation
 * when every permission is denied. setUp gives each test a StubServer from Backend.start(), and
 * tearDown stops it. serverVersions edits that server's seeded app versions before launch.
 * launchGranted grants the permissions and builds the activity. nextScreen waits until the
 * activity either starts another screen or shows a dialog, and returns the intent only in the
 * first case.
 */
package com.zendatix.baic.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.zendatix.baic.Backend;
import com.zendatix.baic.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permissions, the update check and the way on to Login. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * launchGranted grants all four before the activity is built, and the denial test answers the
     * request with these same four names.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serverVersions(String latest, String minimum) throws Exception {
        // Changes the seeded appVersion record in place, so it must run before the activity is
        // launched for the update check to see these values.
        server.store.seed.getJSONObject("appVersion").put("latest", latest).put("minimum", minimum);
    }

    private WelcomeActivity launchGranted() {
        // Granting before setup() means the permissions already hold when the activity's create
        // and resume callbacks run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Runs the app until it opens its next screen or shows a dialog; returns the screen opened, if any. */
    private Intent nextScreen(final WelcomeActivity activity) throws Exception {
        // The wait ends on whichever comes first, a started activity or a visible dialog, so one
        // helper serves both the Login path and the update-dialog path.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity
                // call below can still take it.
                return shadowOf(activity).peekNextStartedActivity() != null || (dialog != null && dialog.isShowing());
            }
        });
        // Gives null when it was a dialog, not a started screen, that ended the wait; the update
        // tests assert exactly that.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Button button(Dialog dialog, int id) {
        return (Button) dialog.findViewById(id);
    }

    @Test
    public void noUpdateOpensLogin() throws Exception {
        WelcomeActivity activity = launchGranted();

        Intent next = nextScreen(activity);

        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpgrade() throws Exception {
        // With latest and minimum both 2.0 the update is mandatory, so the dialog keeps only the
        // positive button and hides the other two.
        serverVersions("2.0", "2.0");

        assertNull(nextScreen(launchGranted()));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("立即升级", button(dialog, R.id.btn_pos).getText().toString());
        assertEquals(View.GONE, button(dialog, R.id.btn_neg).getVisibility());
        assertEquals(View.GONE, button(dialog, R.id.btn_other).getVisibility());
    }

    @Test
    public void optionalUpdateNeverRemindIsNotOfferedAgain() throws Exception {
        // A latest above the minimum makes the update optional, so the dialog shows the negative
        // and other buttons as well.
        serverVersions("1.2", "1.0");
        WelcomeActivity first = launchGranted();
        assertNull(nextScreen(first));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("默默忽略", button(dialog, R.id.btn_neg).getText().toString());
        button(dialog, R.id.btn_other).performClick();
        // Moves the main looper 600 ms ahead, so delayed work posted by the click, such as the
        // start of Login, runs before the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Login.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // A second launch in the same test shares the app's stored state, so the choice made
        // through btn_other must stop the dialog from returning while the server still offers 1.2.
        Intent second = nextScreen(launchGranted());
        assertEquals(Login.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void deniedPermissionsExplainAndStillGoOn() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 199 is the request code the activity uses for its permission request; the same code is
        // passed back below.
        assertEquals(199, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Takes off whatever start was already queued, so nextScreen below sees only what follows
        // the denial.
        shadowOf(activity).getNextStartedActivity();

        int[] denied = new int[PERMISSIONS.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(199, PERMISSIONS, denied);
        // The test dismisses the explanation dialog with its negative button and expects Login to
        // open all the same.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();

        assertEquals(Login.class.getName(), nextScreen(activity).getComponent().getClassName());
    }
}
