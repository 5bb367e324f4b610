/*
 * Drives the app in Robolectric as a user would, for inspection rather than assertion. The stub
 * server and an FTP server are started and wired in through Backend. The launcher activity is
 * built from the manifest's launch intent, and then one loop advances the main looper in 100 ms
 * steps. Each round the loop grants any new permission request, builds whichever activity the app
 * started, and stops on a deadline or a dialog. The final screen and any dialog on it are printed
 * as text by printTexts.
 */
package com.zendatix.baic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the start command's driver (mvn test -Dtest=Start). It starts the stub server and an FTP
 * server for the photo uploads, points the app at them, launches the manifest's launcher activity in Robolectric, grants the permissions it asks
 * for as a user would, lets the main looper run while the app opens its next screens by itself, and
 * prints the screen reached with its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        StubServer server = Backend.start();
        // A fresh temporary folder serves as the FTP account's home, so each run starts with no
        // uploaded photos.
        java.io.File ftpHome = java.nio.file.Files.createTempDirectory("ftp").toFile();
        org.apache.ftpserver.FtpServer ftp = Backend.startFtp(ftpHome);
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // setup() takes the activity through create, start and resume, so its first requests
            // are already under way.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // The launcher waits for its update check however long that takes (up to 2 min), and stops
            // early on a dialog of its own (an offered update); each next screen then gets 3 s to settle.
            Activity launcher = activity;
            // giveUp is two minutes of real time. quietUntil stays unbounded until a next screen
            // appears and then ends 3 s after the latest one; the loop stops at whichever comes
            // first.
            long giveUp = System.currentTimeMillis() + 120000, quietUntil = Long.MAX_VALUE;
            ShadowActivity.PermissionsRequest answered = null;
            while (System.currentTimeMillis() < Math.min(giveUp, quietUntil)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                // Requests are compared by identity, so each request is answered once, even though
                // getLastRequestedPermission keeps returning it.
                if (request != null && request != answered) {
                    shadow.grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    // The shadow only records the request, so the result callback is called here
                    // directly with every permission granted.
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                    answered = request;
                }
                // Activities are started through the application, so their intents are read there.
                // Each new one replaces the current activity without the earlier one being
                // destroyed.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // Every new screen restarts the 3 s quiet window.
                    quietUntil = System.currentTimeMillis() + 3000;
                }
                android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // Only a dialog shown on the launcher itself ends the loop early; dialogs on later
                // screens wait for the quiet window.
                if (activity == launcher && shown != null && shown.isShowing()) break;
                // The real sleep gives the servers, which answer off the main looper, time to
                // reply.
                Thread.sleep(50);
            }
            System.out.println("Screen reached: " + activity.getClass().getName());
            printTexts(activity.getWindow().getDecorView());
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on it:");
                printTexts(dialog.getWindow().getDecorView());
            }
        } finally {
            // Both servers are stopped even when launching or printing throws.
            ftp.stop();
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view shows its text; an empty EditText shows its hint in brackets; otherwise the
            // view prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text instanceof EditText && text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // The walk is depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
