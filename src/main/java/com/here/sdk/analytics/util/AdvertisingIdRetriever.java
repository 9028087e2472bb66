package com.here.sdk.analytics.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reads the advertising id off the main thread through Play services' advertising id client when
 * that is on the class path. The result is an empty string when the client is missing, fails, or
 * the user limited ad tracking.
 */
public class AdvertisingIdRetriever extends AsyncTask<Context, Void, String> {
    private static final String TAG = "AdIdRetriever";
    /**
     * Loaded by reflection so the library builds and runs without Play services on the class path.
     */
    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    @Override
    protected String doInBackground(Context... contexts) {
        if (contexts == null || contexts.length == 0 || contexts[0] == null) {
            return "";
        }
        try {
            Class<?> client = Class.forName(CLIENT_CLASS);
            Method getInfo = client.getMethod("getAdvertisingIdInfo", Context.class);
            // getAdvertisingIdInfo is static, hence the null receiver; it blocks, which is why
            // this runs in doInBackground rather than on the main thread.
            Object info = getInfo.invoke(null, contexts[0]);
            if (info == null) {
                return "";
            }
            Object limited = info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            // A limited-tracking id is reported as empty, the same as no id.
            if (Boolean.TRUE.equals(limited)) {
                return "";
            }
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (ClassNotFoundException e) {
            return "";
        } catch (Throwable t) {
            Log.w(TAG, "Advertising id not available: " + t);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        super.onPostExecute(advertisingId);
    }
}
