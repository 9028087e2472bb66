package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;

/**
 * Plain immutable coordinate pair in degrees.
 */
public class LatLng2 implements GLatLng
{
    /**
     * No range check is done here; hasLocation reports validity.
     */
    public LatLng2(double latitude, double longitude)
    {
        _latitude = latitude;
        _longitude = longitude;
    }

    public double getLatitude()
    {
        return _latitude;
    }

    public double getLongitude()
    {
        return _longitude;
    }

    /**
     * Same test as Location: false for NaN, out-of-range values and (0,0).
     */
    public boolean hasLocation()
    {
        return Location.isValid(_latitude, _longitude);
    }

    private final double _latitude;
    private final double _longitude;
}
