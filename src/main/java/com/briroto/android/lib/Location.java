package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Location fix whose optional fields use sentinels for "not set": NaN for coordinates and the
 * float fields, -1 for provider and time.
 */
public class Location implements GLocationPrivate
{
    /**
     * Initializes a new instance of a Location object.
     * @return  Newly instantiated Location object.
     */
    public Location()
    {
        // Coordinates start as NaN so hasLocation() is false until setLocation() is called.
        _latitude = Double.NaN;
        _longitude = Double.NaN;
        // -1 means "no provider" and -1 means "no time"; hasProvider() and hasTime() test for
        // exactly these values.
        _provider = -1;
        _altitude = Float.NaN;
        _bearing = Float.NaN;
        _speed = Float.NaN;
        _haccuracy = Float.NaN;
        _vaccuracy = Float.NaN;
        _time = -1;
    }

    //----------------------------------------
    // GLatLng Interface Methods
    //----------------------------------------
    public double getLatitude()
    {
        return _latitude;
    }

    public double getLongitude()
    {
        return _longitude;
    }

    public int getLatitudeE6()
    {
        // The cast truncates toward zero, so 47.1234567 gives 47123456. NaN casts to 0.
        return (int)(_latitude * 1E6);
    }

    public int getLongitudeE6()
    {
        return (int)(_longitude * 1E6);
    }

    /**
     * This is false for NaN, out-of-range values, and the exact point (0,0).
     */
    public boolean hasLocation()
    {
        return isValid(_latitude, _longitude);
    }

    public void setLocation(double latitude, double longitude)
    {
        _latitude = latitude;
        _longitude = longitude;
    }

    //----------------------------------------
    // GLocation Interface Methods
    //----------------------------------------
    public int getProvider()
    {
        return _provider;
    }

    public float getAltitude()
    {
        return _altitude;
    }

    public float getSpeed()
    {
        return _speed;
    }

    public float getBearing()
    {
        return _bearing;
    }

    public float getHAccuracy()
    {
        return _haccuracy;
    }

    public float getVAccuracy()
    {
        return _vaccuracy;
    }

    public long getTime()
    {
        return _time;
    }

    public boolean hasProvider()
    {
        return -1 != _provider;
    }

    public boolean hasAltitude()
    {
        return !Float.isNaN(_altitude);
    }

    public boolean hasSpeed()
    {
        return !Float.isNaN(_speed);
    }

    public boolean hasBearing()
    {
        return !Float.isNaN(_bearing);
    }

    public boolean hasHAccuracy()
    {
        return !Float.isNaN(_haccuracy);
    }

    public boolean hasVAccuracy()
    {
        return !Float.isNaN(_vaccuracy);
    }

    public boolean hasTime()
    {
        return -1 != _time;
    }

    //----------------------------------------
    // Setter Methods
    //----------------------------------------
    public void setAltitude(float altitude)
    {
        _altitude = altitude;
    }

    public void setSpeed(float speed)
    {
        _speed = speed;
    }

    public void setBearing(float bearing)
    {
        _bearing = bearing;
    }

    public void setHAccuracy(float haccuracy)
    {
        _haccuracy = haccuracy;
    }

    public void setTime(long time)
    {
        _time = time;
    }

    //----------------------------------------
    // GLocationPrivate Interface Methods
    //----------------------------------------
    public float bearingTo(GLatLng dest)
    {
        // Result is in degrees in [0,360), from this location to dest. dest must not be null.
        return (float)bearing(_latitude, _longitude, dest.getLatitude(), dest.getLongitude());
    }

    public float distanceTo(GLatLng dest)
    {
        // Result is a great-circle distance in meters on a sphere of radius 6378137.
        return (float)distance(_latitude, _longitude, dest.getLatitude(), dest.getLongitude());
    }

    @Override
    public boolean equals( Object that )
    {
        // Anything that is not a Location, including null, is never equal.
        if( !(that instanceof Location) )
        {
            // obviously false
            return false;
        }

        // compare the latitude, longitude, altitude, and time
        Location eq = (Location)that;

        // compare against the setting we expect...
        boolean retValue;

        // Coordinates are compared at 1E6 precision, so positions that differ by less than a
        // micro-degree count as equal. Altitude uses isEquals so that NaN matches NaN. Speed,
        // bearing, accuracy and provider are ignored.
        if( eq.getTime() == getTime() &&
                eq.getLatitudeE6() == getLatitudeE6() &&
                eq.getLongitudeE6() == getLongitudeE6() &&
                isEquals(eq.getAltitude(), getAltitude()))
        {
            retValue = true;
        }
        else
        {
            retValue = false;
        }

        // return the appropriate determination
        return retValue;
    }

    /**
     * Only latitude, longitude, bearing and time are read. Every other field keeps its current
     * value.
     */
    public void decode(GPrimitive obj)
    {
        _latitude = obj.getDouble(Helpers.staticString("lt"));
        _longitude = obj.getDouble(Helpers.staticString("ln"));
        _bearing = (float)obj.getDouble(Helpers.staticString("hd"));
        _time = obj.getLong(Helpers.staticString("ts"));
    }

    /**
     * Writes the same four keys that decode() reads, so a round trip keeps only these fields. The
     * level argument is not used.
     */
    public void encode(GPrimitive obj, int level)
    {
        obj.put(Helpers.staticString("lt"), _latitude);
        obj.put(Helpers.staticString("ln"), _longitude);
        obj.put(Helpers.staticString("hd"), _bearing);
        obj.put(Helpers.staticString("ts"), _time);
    }

    public GLocation clone()
    {
        // The provider is not copied; the constructor resets it to -1 in the clone.
        return new Location(_time, _latitude, _longitude, _speed, _bearing, _altitude, _haccuracy, _vaccuracy);
    }

    @Override
    public int hashCode()
    {
        // combine the same fields that equals() compares
        HashBuilder hb = new HashBuilder();
        hb.appendLong(getTime());
        hb.appendInt(getLatitudeE6());
        hb.appendInt(getLongitudeE6());
        // These fields must stay in step with equals() so that equal objects hash the same.
        hb.appendFloat(getAltitude());
        return hb.getHash();
    }
    //----------------------------------------
    // Implementation
    //----------------------------------------
    /**
     * Initializes a new instance of a Location object.
     * @param time The time (in milliseconds) that this location object was generated by the
     *             provider.
     * @param latitude The latitude of this location, in degrees. Valid range is -90 to 90.
     * @param longitude The longitude of this location, in degrees. Valid range is -180 to 180.
     * @param speed The speed of this location, in meters per second. Valid range is from 0 up.
     *              This value will be ignored if NAN is provided.
     * @param bearing The bearing of this location, in degrees. Valid range is from 0 to 360.
     *                This value will be ignored if NAN is provided.
     * @param altitude The altitude of this location, in meters.
     *                 This value will be ignored if NAN is provided.
     * @param haccuracy The horizontal accuracy of this location, in meters.
     *                  This value will be ignored if NAN is provided.
     * @param vaccuracy The vertical accuracy of this location, in meters.
     *                  This value will be ignored if NAN is provided.
     * @return  Newly instantiated Location object.
     */
    public Location(long time, double latitude, double longitude, float speed, float bearing, float altitude, float haccuracy, float vaccuracy)
    {
        _latitude = latitude;
        _longitude = longitude;
        _provider = -1;
        _altitude = altitude;
        _speed = speed;
        _bearing = bearing;
        _haccuracy = haccuracy;
        _vaccuracy = vaccuracy;
        _time = time;
    }

    /**
     * Calculate distance between two lat/lng pairs in radians
     * @param a_lat
     * @param a_lng
     * @param b_lat
     * @param b_lng
     * @return distance
     */
    public static double distanceRad(double a_lat, double a_lng, double b_lat, double b_lng)
    {
        // This is the spherical law of cosines. Rounding can push the value just outside [-1,1],
        // and acos of such a value would be NaN, so it is clamped first.
        double d = Math.sin(a_lat) * Math.sin(b_lat) + Math.cos(a_lat) * Math.cos(b_lat) * Math.cos(a_lng-b_lng);
        if (d < -1)
        {
            d = -1;
        }
        if (d > 1)
        {
            d = 1;
        }
        d = Math.acos(d);
        // If any input was NaN, the distance comes back as 0 rather than NaN.
        if (Double.isNaN(d))
        {
            d = 0;
        }
        return d;
    }

    /**
     * Calculate distance between two lat/lng pairs in meters
     * @param a_lat
     * @param a_lng
     * @param b_lat
     * @param b_lng
     * @return distance in meters
     */
    public static double distance(double a_lat, double a_lng, double b_lat, double b_lng)
    {
        // 0.0174532925 is pi/180, converting degrees to radians. The result in radians is then
        // scaled by the earth's equatorial radius in meters.
        return distanceRad(
            0.0174532925 * a_lat,
            0.0174532925 * a_lng,
            0.0174532925 * b_lat,
            0.0174532925 * b_lng
        ) * 6378137.0f;
    }

    /**
     * Calculate bearing between two lat/lng pairs in radians
     * @param a_lat
     * @param a_lng
     * @param b_lat
     * @param b_lng
     * @return bearing
     */
    public static double bearingRad(double a_lat, double a_lng, double b_lat, double b_lng)
    {
        double x = Math.sin(b_lng-a_lng) * Math.cos(b_lat);
        double y = Math.cos(a_lat)*Math.sin(b_lat) - Math.sin(a_lat)*Math.cos(b_lat)*Math.cos(b_lng-a_lng);
        return Math.atan2(x, y);
    }

    /**
     * Calculate bearing between two lat/lng pairs in degrees
     * @param a_lat
     * @param a_lng
     * @param b_lat
     * @param b_lng
     * @return bearing in degrees
     */
    public static double bearing(double a_lat, double a_lng, double b_lat, double b_lng)
    {
        // 57.2957795 is 180/pi. The raw atan2 result lies in (-180,180] degrees.
        double brng = bearingRad(
            0.0174532925 * a_lat,
            0.0174532925 * a_lng,
            0.0174532925 * b_lat,
            0.0174532925 * b_lng
        ) * 57.2957795;
        int a = (int)brng;
        // Wraps the whole-degree part into [0,360) and keeps the fraction. For example, -45.5
        // gives (-45+360)%360 + (-0.5) = 314.5.
        brng = (a + 360) % 360 + (brng - (double)a);
        return brng;
    }

    /**
     * Tests for equality against provided floats, treating NaN as
     * equal to NaN (unlike standard floating point equality).
     * @param a
     * @param b
     * @return
     */
    public static boolean isEquals(float a, float b)
    {
        return ((Float.isNaN(a) && Float.isNaN(b)) ? true : (a == b));
    }

    //
    // Validation that the latitude and longitude pair is valid and not
    // the special (0,0) location that is indicative of a bad location fix.
    //
    public static boolean isValid(double latitude, double longitude)
    {
        return (!Double.isNaN(latitude)) && (!Double.isNaN(longitude)) &&
                (!((0 == latitude) && (0 == longitude))) &&
                ((latitude >= -90) && (latitude <= 90)) &&
                ((longitude >= -180) && (longitude <= 180));
    }

    /**
     * Each argument is degrees times 1E6, so 90000000 is 90 degrees. No NaN test is needed for
     * ints.
     */
    public static boolean isValid(int latitudeE6, int longitudeE6)
    {
        return (!((0 == latitudeE6) && (0 == longitudeE6))) &&
                ((latitudeE6 >= -90000000) && (latitudeE6 <= 90000000)) &&
                ((longitudeE6 >= -180000000) && (longitudeE6 <= 180000000));
    }

    public static boolean isValid(float latitude, float longitude)
    {
        return (!Float.isNaN(latitude)) && (!Float.isNaN(longitude)) &&
                (!((0 == latitude) && (0 == longitude))) &&
                ((latitude >= -90) && (latitude <= 90)) &&
                ((longitude >= -180) && (longitude <= 180));
    }

    public double _latitude;
    public double _longitude;
    public float _altitude;
    public float _bearing;
    public float _speed;
    public float _haccuracy;
    public float _vaccuracy;
    public long _time;
    public int _provider;
}
