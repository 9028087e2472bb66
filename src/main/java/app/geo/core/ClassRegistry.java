/*
 * Holds static helpers for forcing a class to initialize, running work on the UI thread, checking
 * network connectivity and handing out integer ids from a shared countdown counter.
 */
package app.geo.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.concurrent.atomic.AtomicInteger;

public class ClassRegistry {
    private static final AtomicInteger idCounter;
    private static int MAX_ID;

    public static void register(Class<?> cls) {
        try {
            // Class.forName with one argument initializes the class, running its static
            // initializers; that is the only effect sought here.
            Class.forName(cls.getName());
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    static void runOnUiThread(Runnable r) {
        // On a thread that is not a background thread, the runnable runs at once and its
        // exceptions are printed rather than thrown; otherwise it is queued through UiThread.
        if (!ThreadUtils.isBackgroundThread()) {
            try {
                r.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UiThread.post(r);
        }
    }
    static boolean isNetworkConnected(Context ctx) {
        return isConnected((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    static {
        MAX_ID = 16777214;
        idCounter = new AtomicInteger(MAX_ID);
    }

    // Counts down and starts over at MAX_ID instead of handing out 1.
    public static int nextId() {
        AtomicInteger counter;
        int id;
        // The compare-and-set retries whenever another thread moved the counter between get and
        // set. Trace: the first call returns 16777214 and leaves 16777213. A call that reads 2
        // returns 2 and resets the counter to MAX_ID.
        do {
            counter = idCounter;
            id = counter.get();

        } while (!counter.compareAndSet(id, id - 1 == 1 ? MAX_ID : id - 1));

        return id;
    }

    public static boolean isConnected(ConnectivityManager cm) {

        // On API 23 and up, the active network must have internet capability; older versions
        // require the active network to be fully connected. No active network gives false on both
        // paths.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(
                    cm.getActiveNetwork());
            return nc != null && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return networkInfo != null &&
                    networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
        }
    }

}
