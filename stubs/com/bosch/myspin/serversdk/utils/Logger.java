// Stand-in for the mySPIN server SDK (car head-unit SDK), written from its callers; not the real SDK.
package com.bosch.myspin.serversdk.utils;

import android.util.Log;

/**
 * SDK logging by component; debug output can be switched off per component.
 */
public final class Logger {
    public enum LogComponent {
        General,
        Connection,
        Keyboard,
        FocusControl,
        VehicleData,
        Maps,
        ScreenCapturing
    }

    private static final String TAG_PREFIX = "MySpin:";
    private static final boolean[] _debugEnabled = new boolean[LogComponent.values().length];

    static {
        java.util.Arrays.fill(_debugEnabled, true);
    }

    private Logger() {
    }

    public static synchronized void setDebugEnabled(LogComponent component, boolean enabled) {
        _debugEnabled[component.ordinal()] = enabled;
    }

    public static synchronized boolean isDebugEnabled(LogComponent component) {
        return _debugEnabled[component.ordinal()];
    }

    public static void logDebug(LogComponent component, String message) {
        if (isDebugEnabled(component)) {
            Log.d(TAG_PREFIX + component.name(), message);
        }
    }

    public static void logInfo(LogComponent component, String message) {
        Log.i(TAG_PREFIX + component.name(), message);
    }

    public static void logWarning(LogComponent component, String message) {
        Log.w(TAG_PREFIX + component.name(), message);
    }

    public static void logError(LogComponent component, String message, Throwable t) {
        Log.e(TAG_PREFIX + component.name(), message, t);
    }
}
