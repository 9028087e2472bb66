/*
 * Gives this device's current location, starts and stops updates, and reports location permission
 * and accuracy authorization as ints. As a GEventSink, it notifies listeners.
 */
package com.briroto.android.api;

import com.briroto.android.core.GLocation;

/**
 * Location updates of this device.
 */
public interface GLocationManager extends GEventSink
{
    public GLocation getLocation();
    public void startLocation();
    /**
     * Takes a force flag, so stopping can be forced.
     */
    public void stopLocation(boolean force);
    public int getLocationPermission();
    public int getLocationAccuracyAuthorization();
}
