package com.briroto.android.map;

import com.briroto.android.core.GLatLng;

/**
 * Immutable coordinate pair used for region corners. Values are kept as given (a widened region
 * may reach past ±90/±180).
 */
public class MapLatLng implements GLatLng
{
    /**
     * No range check or normalising is done: 91.0 stays 91.0.
     */
    public MapLatLng(double latitude, double longitude)
    {
        _latitude = latitude;
        _longitude = longitude;
    }

    @Override
    public double getLatitude()
    {
        return _latitude;
    }

    @Override
    public double getLongitude()
    {
        return _longitude;
    }

    /**
     * False when either value is NaN; out-of-range values still count as a location.
     */
    @Override
    public boolean hasLocation()
    {
        return !Double.isNaN(_latitude) && !Double.isNaN(_longitude);
    }

    private final double _latitude;
    private final double _longitude;
}
