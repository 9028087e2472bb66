/*
 * Gates the network layer's debug output behind one process-wide switch. debug writes to the
 * Android log only after setDebugEnabled(true), and the volatile flag makes a change on one thread
 * visible to the others.
 */
package app.geo.core;

import android.util.Log;

/**
 * Debug log of the network layer; silent unless switched on.
 */
public final class AppLog {
    private static volatile boolean debugEnabled = false;

    private AppLog() {
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
