/*
 * A process-wide holder for the app's default SharedPreferences. Both getInstance overloads return
 * the same object but rebind its context and preferences on every call. One uses the given
 * context's application context, the other SDApplication.getAppContext(). The put and get methods
 * then work on whichever preferences were bound last.
 */
package com.zendatix.baic.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zendatix.baic.application.SDApplication;

public class PreferenceStore {

    private static PreferenceStore instance;
    private SharedPreferences prefs;
    private Context context;

    private PreferenceStore() { }

    public static synchronized PreferenceStore getInstance( Context context ) {
        if( instance == null ) {
            instance = new PreferenceStore();
        }
        instance.context = context.getApplicationContext();
        if( context != null ) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences( context.getApplicationContext() );
        }
        return instance;
    }

    /**
     * When the application context is null, prefs keeps whatever an earlier call bound.
     */
    public static synchronized PreferenceStore getInstance( ) {
        if( instance == null ) {
            instance = new PreferenceStore();
        }
        instance.context = SDApplication.getAppContext();
        if( instance.context != null ) {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences( instance.context );
        }
        return instance;
    }

    /**
     * Argument order is value first, then key. apply() updates memory at once and writes to disk
     * in the background.
     */
    public void putString( String value, String key ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString( key, value );
        editor.apply();
    }

    public void putBoolean( boolean value, String key ) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean( key, value );
        editor.apply();
    }

    public String getString( String key ) {
        return getString( key, "" );
    }

    /**
     * Returns defaultVal when the key is absent.
     */
    public String getString( String key, String defaultVal ) {
        return prefs.getString( key, defaultVal );
    }

    public boolean getBoolean( String key, boolean defaultVal ) {
        return prefs.getBoolean( key, defaultVal );
    }
}
