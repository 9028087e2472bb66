package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

/**
 * Circular region around a point. The public fields are scratch state for the monitors that
 * measure how far the device is from it.
 */
class ProximityRegion implements GRegion
{
    /** Last measured distance to the device, in metres. */
    public float distance;
    /** Largest distance seen since monitoring started. */
    public float maxDistance;
    /** Per-tier time the device was first seen beyond that tier; 0 while inside it. */
    public long[] exceedTimes = new long[8];
    /** Set once the device has been out of range long enough. */
    public boolean exited;

    private double _latitude;
    private double _longitude;
    private double _radius;
    private double _accuracy;
    private String _id;

    /**
     * Values are stored unchecked; hasLocation reports whether latitude and longitude are usable.
     */
    public ProximityRegion(double latitude, double longitude, double radius, double accuracy, String id)
    {
        _latitude = latitude;
        _longitude = longitude;
        _radius = radius;
        _accuracy = accuracy;
        _id = id;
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

    @Override
    public boolean hasLocation()
    {
        // NaN or out-of-range coordinates mean no location. The poles and the ±180 meridian are
        // accepted.
        return !Double.isNaN(_latitude) && !Double.isNaN(_longitude)
            && _latitude >= -90 && _latitude <= 90 && _longitude >= -180 && _longitude <= 180;
    }

    @Override
    public double getRadius()
    {
        return _radius;
    }

    @Override
    public double getAccuracy()
    {
        return _accuracy;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public boolean isEqual(GCommon obj)
    {
        if (!(obj instanceof GRegion))
        {
            return false;
        }
        GRegion other = (GRegion)obj;
        // Accuracy is not compared, so regions differing only in accuracy are equal. The doubles
        // must match exactly.
        return (other.getLatitude() == _latitude) && (other.getLongitude() == _longitude)
            && (other.getRadius() == _radius) && Helpers.safeEquals(other.getId(), _id);
    }

    @Override
    public void decode(GPrimitive obj)
    {
        // With Primitive, missing numbers read as 0 and a missing id as null.
        _latitude = obj.getDouble(Helpers.staticString("lat"));
        _longitude = obj.getDouble(Helpers.staticString("lng"));
        _radius = obj.getDouble(Helpers.staticString("rad"));
        _accuracy = obj.getDouble(Helpers.staticString("acc"));
        _id = obj.getString(Helpers.staticString("id"));
    }

    @Override
    public void encode(GPrimitive obj, int level)
    {
        obj.put(Helpers.staticString("lat"), _latitude);
        obj.put(Helpers.staticString("lng"), _longitude);
        obj.put(Helpers.staticString("rad"), _radius);
        obj.put(Helpers.staticString("acc"), _accuracy);
        // The id is written only when set, so decoding gives null again.
        if (null != _id)
        {
            obj.put(Helpers.staticString("id"), _id);
        }
    }
}
