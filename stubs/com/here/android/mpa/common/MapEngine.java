// Stand-in for HERE's Android SDK type com.here.android.mpa.common.MapEngine.
package com.here.android.mpa.common;

import android.content.Context;

/**
 * Process-wide engine. This stand-in has no native part: init succeeds for any context and answers
 * the listener at once; pause and resume are only recorded.
 */
public class MapEngine {
    private static MapEngine instance;
    private Context context;
    private boolean initialized;
    private boolean paused;

    private MapEngine() {
    }

    public static synchronized MapEngine getInstance() {
        if (instance == null) {
            instance = new MapEngine();
        }
        return instance;
    }

    public static boolean isInitialized() {
        MapEngine engine = instance;
        return engine != null && engine.initialized;
    }

    public void init(Context context, OnEngineInitListener listener) {
        OnEngineInitListener.Error error;
        if (context == null) {
            error = OnEngineInitListener.Error.UNKNOWN;
        } else {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            initialized = true;
            error = OnEngineInitListener.Error.NONE;
        }
        if (listener != null) {
            listener.onEngineInitializationCompleted(error);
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
