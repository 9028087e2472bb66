package com.briroto.android.hal.gms.location;

import android.location.Location;

/**
 * Receives fused location updates.
 */
public interface LocationListener
{
    /**
     * Called for each fused location update requested through
     * LocationClient.requestLocationUpdates.
     */
    void onLocationChanged(Location location);
}
