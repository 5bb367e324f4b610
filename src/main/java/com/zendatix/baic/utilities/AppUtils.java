/*
 * Static helpers for text checks, package lookups, request result checks, file names and logout.
 * getAppVersionName and logoutUser use SDApplication's static context, so they depend on
 * SDApplication.onCreate having run.
 */
package com.zendatix.baic.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zendatix.baic.activity.Login;
import com.zendatix.baic.application.SDApplication;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.request.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmpty(String text) {
        // Same test as isBlank, so "  " counts as empty.
        return isBlank(text);
    }

    /** True when the text is made of ASCII letters only. */
    public static boolean isLetters(String text) {
        // matches tests the whole text, and + needs at least one letter, so both "" and "abc1"
        // give false.
        return text != null && text.matches("[A-Za-z]+");
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // A package missing from the device throws NameNotFoundException, which is read here
            // as not installed.
            return false;
        }
    }

    /**
     * The request got an HTTP 200 JSON answer that carries no error code (0 or absent). Callers then
     * read its success flag; an error code such as 701 sends them to their error branch.
     */
    public static boolean isRequestSuccessful(ApiRequest request) {
        // All three conditions must hold; both 0 and -1 count as no error code.
        return request.getStatusCode() == 200 && request.getResponseJson() != null
                && (request.getErrorCode() == 0 || request.getErrorCode() == -1);
    }

    public static boolean isRequestSuccess(ApiRequest request) {
        return isRequestSuccessful(request);
    }

    public static String getAppVersionName() {
        try {
            Context context = SDApplication.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure, including a null context before the application has started, gives "".
            return "";
        }
    }

    /** The file name of a path without its folders and extension. */
    public static String getFileBaseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // "/sdcard/a/photo.jpg" gives "photo", and "a.tar.gz" gives "a.tar". A name with a leading
        // dot, such as ".nomedia", is kept whole because the dot index must be above 0.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String joinStrings(List<String> parts, String separator) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            // The separator is added only when something has already been appended, so ["", "b"]
            // joined with "," gives "b".
            if (joined.length() > 0) joined.append(separator);
            joined.append(part);
        }
        return joined.toString();
    }

    /**
     * Ends the session: the stored user is cleared, every open screen closes and Login opens.
     */
    public static void logoutUser() {
        UserModel.getInstance().logout();
        // -1 is the app's "no user" id, which stops a late 102 answer from logging out again.
        UserModel.getInstance().setmAppId(-1);
        UserModel.getInstance().save();
        // Iterates over a copy because each finish can remove the screen from the shared list
        // while the loop runs.
        for (Activity activity : new ArrayList<Activity>(SDApplication.activities)) {
            activity.finish();
        }
        Intent intent = new Intent(SDApplication.getContext(), Login.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TASK
        // leaves Login as the only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SDApplication.getContext().startActivity(intent);
    }
}
