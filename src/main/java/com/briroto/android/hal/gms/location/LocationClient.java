package com.briroto.android.hal.gms.location;

import android.app.PendingIntent;
import android.location.Location;

import java.util.List;

/**
 * Fused location and geofencing client; one subclass per Play services binding.
 */
public abstract class LocationClient
{
    /**
     * A geofence transition delivered through the PendingIntent given to addGeofences.
     */
    public interface GeofencingEvent
    {
        boolean hasError();

        /**
         * Null when the code cannot be read.
         */
        Integer getErrorCode();

        int getGeofenceTransition();

        List<Geofence> getTriggeringGeofences();
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract Location getLastLocation();

    /**
     * The same listener object is what removeLocationUpdates takes to stop these updates.
     */
    public abstract void requestLocationUpdates(LocationRequest request, LocationListener listener);

    public abstract void removeLocationUpdates(LocationListener listener);

    public abstract void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent);

    /**
     * Geofences are removed by request id, as set in Geofence.create, not by Geofence object.
     */
    public abstract void removeGeofences(List<String> requestIds);
}
