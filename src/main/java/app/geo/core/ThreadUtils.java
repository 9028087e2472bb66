/*
 * Compares the calling thread's Looper with the main Looper, so a thread with no Looper counts as
 * background.
 */
package app.geo.core;

import android.os.Looper;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isBackgroundThread() {
        return !isUiThread();
    }
}
