/*
 * Reports whether the device's location setting is on. A null context, a missing LocationManager
 * or any thrown error all give false, so callers never see an exception.
 */
package com.briroto.android.hal;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Whether location services are switched on in the device settings.
 */
class LocationSettings
{
    public static boolean isLocationEnabled(Context context)
    {
        if (null == context)
        {
            return false;
        }
        try
        {
            LocationManager manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (null == manager)
            {
                return false;
            }
            // From API 28 one master switch answers the question; on older releases location
            // counts as on when either the GPS or the network provider is enabled.
            if (Build.VERSION.SDK_INT >= 28)
            {
                return manager.isLocationEnabled();
            }
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Throwable t)
        {
            return false;
        }
    }
}
