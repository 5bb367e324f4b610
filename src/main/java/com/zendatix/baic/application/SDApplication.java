/*
 * Runs once at process start, before any screen. It stores itself and the application context in
 * statics and initialises xUtils and JPush. These statics stay null until onCreate has run; the
 * shared activities list lets logout close every open screen.
 */
package com.zendatix.baic.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application: keeps the open screens and the app context, and sets up xUtils (images
 * and uploads) and JPush (pushes) at start.
 */
public class SDApplication extends Application {

    /** Screens open now; BaseActivity adds itself on create and removes itself on finish. */
    public static List<Activity> activities = new ArrayList<Activity>();
    public static Context appContext;
    private static SDApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        x.Ext.init(this);
        JPushInterface.init(this);
    }

    public static SDApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Returns the same value as getContext.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
