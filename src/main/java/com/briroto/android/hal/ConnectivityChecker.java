package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection right now.
 */
class ConnectivityChecker
{
    /**
     * True when connected, or when it cannot be checked (no context yet or no permission).
     */
    public static boolean isConnected()
    {
        return isConnected(HalContext.getAppContext());
    }

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context)
    {
        // A state that can't be known counts as connected.
        if (null == context)
        {
            return true;
        }
        try
        {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == manager)
            {
                return true;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives null, which counts as offline.
            return (null != info) && info.isConnected();
        }
        catch (SecurityException e)
        {
            // Reading the network state without permission throws; that also counts as connected.
            return true;
        }
    }
}
