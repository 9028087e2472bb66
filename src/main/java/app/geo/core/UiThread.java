/*
 * Wraps one lazily created main-Looper Handler for posting, delaying and withdrawing Runnables;
 * null Runnables are ignored.
 */
package app.geo.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public final class UiThread {
    private static Handler handler;

    private UiThread() {
    }

    /**
     * Synchronized so that concurrent first calls create only one Handler.
     */
    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void post(Runnable r) {
        if (r != null) {
            handler().post(r);
        }
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        if (r != null) {
            handler().postDelayed(r, delayMillis);
        }
    }

    /**
     * Removes the pending posts of this same Runnable instance, delayed ones included.
     */
    public static void cancel(Runnable r) {
        if (r != null) {
            handler().removeCallbacks(r);
        }
    }
}
