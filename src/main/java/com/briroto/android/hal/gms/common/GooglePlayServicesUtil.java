/*
 * Probes once for the Play services bindings through init, which must run first. Until it does,
 * the version stays VERSION_NONE and every query returns false or null. After init, _version
 * selects the location binding (11 when present, otherwise 7). Activity recognition always goes
 * through the 7 binding, gated by _gms7. The create methods check support first, and any
 * constructor failure turns into null.
 */
package com.briroto.android.hal.gms.common;

import android.content.Context;

import com.briroto.android.hal.gms.location.ActivityRecognitionClient;
import com.briroto.android.hal.gms.location.LocationClient;

/**
 * Picks the Play services binding present at run time: the client API (11) first, then the
 * GoogleApiClient API (7). Everything is reached by reflection, so without Play services
 * getVersion() is 0 and the create methods return null.
 */
public class GooglePlayServicesUtil
{
    public static final int VERSION_NONE = 0;
    public static final int VERSION_7 = 7;
    public static final int VERSION_11 = 11;

    public static synchronized void init()
    {
        // Only the first call probes; later calls keep its result, even after a failure.
        if (_initialized)
        {
            return;
        }
        // Set before probing, so a probe that throws is not retried.
        _initialized = true;

        try
        {
            boolean v11 = com.briroto.android.hal.gms.gms11.common.GooglePlayServicesClient.init();
            // The 7 binding is also wanted with 11 present: activity recognition exists only there.
            _gms7 = com.briroto.android.hal.gms.gms7.common.GooglePlayServicesClient.init();
            // For example, 11 present and 7 missing gives VERSION_11, 7 alone gives VERSION_7, and
            // neither gives VERSION_NONE.
            _version = v11 ? VERSION_11 : (_gms7 ? VERSION_7 : VERSION_NONE);
        }
        catch (Throwable t)
        {
            // _gms7 keeps whatever value it had before the throw, which is false if the 11 probe
            // was the one that threw.
            _version = VERSION_NONE;
        }
    }

    public static int getVersion()
    {
        return _version;
    }

    public static boolean isLocationSupported(Context context)
    {
        switch (_version)
        {
            case VERSION_11:
                return com.briroto.android.hal.gms.gms11.location.LocationClient.isLocationSupported(context);
            case VERSION_7:
                return com.briroto.android.hal.gms.gms7.location.LocationClient.isLocationSupported(context);
            default:
                return false;
        }
    }

    public static boolean isActivityRecognitionSupported(Context context)
    {
        // Depends only on the 7 binding, whatever _version is.
        return _gms7 && com.briroto.android.hal.gms.gms7.location.ActivityRecognitionClient.isSupported(context);
    }

    /**
     * Returns a fused location client of the version in use, or null when there is none.
     */
    public static LocationClient createLocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
        GooglePlayServicesClient.OnConnectionFailedListener listener)
    {
        if (!isLocationSupported(context))
        {
            return null;
        }
        try
        {
            // The 11 binding takes no failure listener, so listener reaches only the 7 binding.
            if (VERSION_11 == _version)
            {
                return new com.briroto.android.hal.gms.gms11.location.LocationClient(context, callbacks);
            }
            return new com.briroto.android.hal.gms.gms7.location.LocationClient(context, callbacks, listener);
        }
        catch (Throwable t)
        {
            // A constructor that throws is reported as null, the same as an unsupported device.
            return null;
        }
    }

    public static ActivityRecognitionClient createActivityRecognitionClient(Context context,
        GooglePlayServicesClient.ConnectionCallbacks callbacks, GooglePlayServicesClient.OnConnectionFailedListener listener)
    {
        if (!isActivityRecognitionSupported(context))
        {
            return null;
        }
        try
        {
            return new com.briroto.android.hal.gms.gms7.location.ActivityRecognitionClient(context, callbacks, listener);
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    private static boolean _initialized = false;
    private static int _version = VERSION_NONE;
    /**
     * Tracked apart from _version because _version reads 11 when both bindings are present.
     */
    private static boolean _gms7 = false;
}
