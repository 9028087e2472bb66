package com.briroto.android.hal.pathsense;

/**
 * Detects the optional PathSense geofencing library at run time (by reflection only).
 */
public class ProximityProviderPathSense
{
    /**
     * The lookup happens once per process; a missing library is not looked for again.
     */
    public static synchronized void init()
    {
        if (_initialized)
        {
            return;
        }
        _initialized = true;
        try
        {
            _api = Class.forName("com.pathsense.android.sdk.location.PathsenseLocationProviderApi");
        }
        catch (Throwable t)
        {
            _api = null;
        }
    }

    /**
     * True when the library is linked into the app.
     */
    public static boolean isAvailable()
    {
        // False until init() has run.
        return (null != _api);
    }

    private static boolean _initialized = false;
    private static Class<?> _api = null;
}
