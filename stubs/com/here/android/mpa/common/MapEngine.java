// Stand-in for HERE's Android SDK type com.here.android.mpa.common.MapEngine.
package com.here.android.mpa.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Process-wide engine. This stand-in has no native part and nothing to check a licence against: init
 * refuses, MISSING_APP_CREDENTIAL when the app's meta-data lacks com.here.android.maps.appid, .apptoken
 * or .license.key, INVALID_CREDENTIALS otherwise, and answers the listener at once; pause and resume
 * are only recorded.
 */
public class MapEngine {
    private static MapEngine instance;
    private Context context;
    private boolean paused;

    private MapEngine() {
    }

    public static synchronized MapEngine getInstance() {
        if (instance == null) {
            instance = new MapEngine();
        }
        return instance;
    }

    public void init(Context context, OnEngineInitListener listener) {
        OnEngineInitListener.Error error;
        if (context == null) {
            error = OnEngineInitListener.Error.UNKNOWN;
        } else {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            error = hasCredentials(this.context) ? OnEngineInitListener.Error.INVALID_CREDENTIALS
                    : OnEngineInitListener.Error.MISSING_APP_CREDENTIAL;
        }
        if (listener != null) {
            listener.onEngineInitializationCompleted(error);
        }
    }

    private static boolean hasCredentials(Context context) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && meta.getString("com.here.android.maps.appid") != null
                    && meta.getString("com.here.android.maps.apptoken") != null
                    && meta.getString("com.here.android.maps.license.key") != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
