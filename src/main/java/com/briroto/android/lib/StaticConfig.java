package com.briroto.android.lib;

import com.briroto.android.hal.Helpers;

/**
 * Build-time settings of the networking layer.
 */
class StaticConfig
{
    /** Build name reported in the app info; set by the app. */
    public static String BUILD_NAME = Helpers.emptyString();

    public static String HTTP()
    {
        // Each scheme ends in "://", so a host without a scheme is appended as it is.
        return Helpers.staticString("http://");
    }

    public static String HTTPS()
    {
        return Helpers.staticString("https://");
    }

    /** Host of the snapshot renderer (ending in '/'). */
    public static String SNAPSHOT_BASE_URL()
    {
        // The trailing '/' lets paths be appended without a separator.
        return Helpers.staticString("localhost/");
    }

    /** Path of the API below a bare host. */
    public static String BASE_URL_SUFFIX()
    {
        // Goes after a host that ends in '/': "h/" becomes "h/api/v2/".
        return Helpers.staticString("api/v2/");
    }

    /** Default upload URL of the debug log; empty = no upload until the server config sets one. */
    public static String LOG_URL()
    {
        return Helpers.emptyString();
    }

    /** True: stopping the library aborts requests in flight. */
    public static boolean canAbortNetworkRequest()
    {
        return true;
    }
}
