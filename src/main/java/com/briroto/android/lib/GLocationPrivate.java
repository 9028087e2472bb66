/*
 * Location value with setters for position, altitude, speed, bearing, horizontal accuracy and
 * time, persistable through GPersistable.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;

/**
 * Mutable, persistable location.
 */
public interface GLocationPrivate extends GLocation, GPersistable
{
    /**
     * Latitude and longitude are set together as doubles; the other fields are floats or a long
     * time.
     */
    void setLocation(double latitude, double longitude);
    void setAltitude(float altitude);
    void setSpeed(float speed);
    void setBearing(float bearing);
    void setHAccuracy(float haccuracy);
    void setTime(long time);
}
