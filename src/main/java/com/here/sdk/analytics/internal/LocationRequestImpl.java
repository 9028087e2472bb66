/*
 * Makes a one-shot location request through the network provider and passes the first fix to the
 * listener as latitude and longitude. start registers the listener and marks the request pending;
 * the first location update clears the flag, reports, and unregisters the listener, while stop
 * unregisters early. mIsPending prevents starting twice.
 */
package com.here.sdk.analytics.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

class LocationRequestImpl extends LocationRequest {
    private static final String TAG = "LocationRequestImpl";
    private final Context mContext;
    private boolean mIsPending;
    private final LocationRequestListener mListener;
    private final LocationManager mLocationManager;

    /**
     * Each update clears pending before reporting and then removes this listener, so at most one
     * fix reaches the listener for each start.
     */
    LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "Location is changed: " + location);
            LocationRequestImpl.this.mIsPending = false;
            LocationRequestImpl.this.mListener.onLocationUpdate(location.getLatitude(), location.getLongitude());
            try {
                LocationRequestImpl.this.mLocationManager.removeUpdates(mLocationListener);
            } catch (Throwable throwable) {
                Log.e(TAG, "Error on location changed", throwable);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onProviderEnabled(String provider) {
            // This method intentionally left blank. Required by interface
        }

        @Override
        public void onProviderDisabled(String provider) {
            // This method intentionally left blank. Required by interface
        }
    };

    public LocationRequestImpl(Context context, LocationRequestListener listener) {
        this.mContext = context.getApplicationContext();
        this.mListener = listener;
        // The location service is looked up through the passed context rather than mContext;
        // "location" is the service name string.
        this.mLocationManager = (LocationManager) context.getSystemService("location");
    }

    public synchronized boolean isPending() {
        return this.mIsPending;
    }

    /**
     * Zero minimum time and distance ask for an update as soon as the provider has one. Pending is
     * set only after the request call succeeds, so a failure such as a missing permission leaves
     * the request able to start again.
     */
    public synchronized void start() {
        if (this.mIsPending) {
            LogHelpers.w(TAG, "Cannot start listening for location updates, because request is already pending");
        } else {
            Log.d(TAG, "Start listening for location updates");
            try {
                this.mLocationManager.getLastKnownLocation("network");
                this.mLocationManager.requestLocationUpdates("network", 0, 0.0F, this.mLocationListener);
                this.mIsPending = true;
            } catch (Throwable t) {
                LogHelpers.e(TAG, "Error requesting location update", t);
            }
        }
    }

    /**
     * Pending is cleared on every path, even when removing updates throws.
     */
    public synchronized void stop() {
        if (this.mIsPending) {
            try {
                this.mLocationManager.removeUpdates(this.mLocationListener);
            } catch (Throwable throwable) {
                LogHelpers.e(TAG, "Error removing location updates", throwable);
            }
        } else {
            LogHelpers.w(TAG, "Cannot stop listening for location updates, because it is already stopped");
        }
        this.mIsPending = false;
    }
}
