/*
 * Implements the app's location client on top of the Play Services FusedLocationProviderClient and
 * GeofencingClient, which are reached only by reflection. Static init resolves LocationServices
 * and both client classes and caches their methods; the constructor then obtains the two client
 * instances for a Context. Location updates are requested with a broadcast PendingIntent aimed at
 * LocationUpdatesBroadcastReceiver, and a LocationUpdatesLocalReceiver holds the listeners and
 * delivers each fix to them. connect and disconnect call the supplied callbacks back at once.
 */
package com.briroto.android.hal.gms.gms11.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.gms11.common.Task;
import com.briroto.android.hal.gms.location.Geofence;
import com.briroto.android.hal.gms.location.LocationListener;
import com.briroto.android.hal.gms.location.LocationRequest;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class LocationClient extends com.briroto.android.hal.gms.location.LocationClient {
    private static Class<?> locationServicesClass;               // com.google.android.gms.location.LocationServices
    private static Method getFusedLocationProviderClientMethod; // com.google.android.gms.location.LocationServices.getFusedLocationProviderClient
    private static Method getGeofencingClientMethod;            // com.google.android.gms.location.LocationServices.getGeofencingClient()

    /**
     * The client objects are static, so constructing another LocationClient replaces them for
     * every instance.
     */
    private static Object fusedLocationClient;                  // com.google.android.gms.location.FusedLocationProviderClient
    private static Method requestLocationUpdatesMethod;         // com.google.android.gms.location.FusedLocationProviderClient.requestLocationUpdates(com.google.android.gms.location.LocationRequest, PendingIntent)
    private static Method removeLocationUpdatesMethod;          // com.google.android.gms.location.FusedLocationProviderClient.removeLocationUpdates(PendingIntent)
    private static Method getLastLocationMethod;                // com.google.android.gms.location.FusedLocationProviderClient.getLastLocation()

    private static Object geofencingClient;                     // com.google.android.gms.location.GeofencingClient
    private static Method addGeofencesMethod;                   // com.google.android.gms.location.GeofencingClient.addGeofences()
    private static Method removeGeofencesMethod;                // com.google.android.gms.location.GeofencingClient.removeGeofences()

    private Context context;
    private LocationUpdatesLocalReceiver receiver;
    private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks) {
        try {
            // The getters are static, so invoke ignores the class object passed as receiver; if
            // either call throws, context, receiver and callbacks stay null.
            fusedLocationClient = getFusedLocationProviderClientMethod.invoke(locationServicesClass, context);
            geofencingClient = getGeofencingClientMethod.invoke(locationServicesClass, context);

            this.context = context;
            this.receiver = new LocationUpdatesLocalReceiver(context);
            this.connectionCallbacks = callbacks;
        } catch (Exception e) {
            Log.e("LocationClient", String.valueOf(e.getMessage()), e);
        }
    }

    @Override
    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent) {
        try {
            // Each app Geofence is unwrapped with self() into its library object before the
            // library request is built; a null list throws at size(), and the whole call is
            // skipped.
            List<Object> g = new Vector<Object>(geofences.size());

            for (Geofence geofence : geofences) {
                g.add(geofence.self());
            }

            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            builder.addGeofences(g);
            Object req = builder.build();

            addGeofencesMethod.invoke(geofencingClient, req, pendingIntent);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void connect() {
        // No connection step exists: both clients are usable once constructed, so onConnected is
        // reported immediately with null.
        connectionCallbacks.onConnected(null);
    }

    @Override
    public void disconnect() {
        connectionCallbacks.onDisconnected();
    }

    @Override
    public Location getLastLocation() {
        try {
            // getResult is read at once without waiting; if the task has not completed, the
            // library throws, the wrapper returns null, and so does this method.
            Object task = getLastLocationMethod.invoke(fusedLocationClient);
            Object res = new Task(task).getResult();
            return (Location)res;
        } catch (Throwable ignored) {
        }

        return null;
    }

    @Override
    public void removeGeofences(List<String> requestIds) {
        try {
            removeGeofencesMethod.invoke(geofencingClient, requestIds);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void removeLocationUpdates(LocationListener listener) {
        // Platform updates stop only when the removed listener was registered and was the last
        // one. The PendingIntent built here matches the one from requestLocationUpdates, since the
        // component, action and request code are the same.
        if (receiver.removeLocationListener(listener)) {
            if (!receiver.hasListeners()) {
                try {
                    receiver.stop();
                    removeLocationUpdatesMethod.invoke(fusedLocationClient, buildUpdatesPendingIntent());
                } catch (Throwable ignored) {
                }
            }
        }
    }

    @Override
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        try {
            // start does nothing if the receiver is already started, so a further listener just
            // joins the set; each call still re-issues the platform request with the same
            // PendingIntent.
            receiver.addLocationListener(listener);
            receiver.start();
            requestLocationUpdatesMethod.invoke(fusedLocationClient, request.getRequest(), buildUpdatesPendingIntent());
        } catch (Throwable t) {
            Log.e("LocationClient", String.valueOf(t.getMessage()), t);
        }
    }

    /**
     * Both support checks ignore the context and report only whether init resolved the needed
     * method.
     */
    public static boolean isGeofencingSupported(Context context) {
        return addGeofencesMethod != null;
    }

    public static boolean isLocationSupported(Context context) {
        return requestLocationUpdatesMethod != null;
    }

    public static boolean init() {
        try {
            locationServicesClass = Class.forName("com.google.android.gms.location.LocationServices");
            getFusedLocationProviderClientMethod = locationServicesClass.getMethod("getFusedLocationProviderClient", Context.class);
            getGeofencingClientMethod = locationServicesClass.getMethod("getGeofencingClient", Context.class);

            Class<?> clazz = Class.forName("com.google.android.gms.location.FusedLocationProviderClient");
            // Both parameter types come from other wrappers' static fields, so LocationRequest and
            // GeofencingRequest must be initialised before this runs.
            requestLocationUpdatesMethod = clazz.getMethod("requestLocationUpdates", LocationRequest._LocationRequest, PendingIntent.class);
            removeLocationUpdatesMethod = clazz.getMethod("removeLocationUpdates", PendingIntent.class);
            getLastLocationMethod = clazz.getMethod("getLastLocation");

            clazz = Class.forName("com.google.android.gms.location.GeofencingClient");
            addGeofencesMethod = clazz.getMethod("addGeofences", GeofencingRequest.geofencingRequestClass, PendingIntent.class);
            removeGeofencesMethod = clazz.getMethod("removeGeofences", List.class);

            return true;
        } catch (Throwable t) {
            Log.e("LocationClient", t.getMessage());
            return false;
        }
    }

    private PendingIntent buildUpdatesPendingIntent() {
        Intent intent = new Intent(context, LocationUpdatesBroadcastReceiver.class);
        intent.setAction("com.briroto.android.hal.gms.location.action.RECEIVE_UPDATES");
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
        // which lets removeLocationUpdates match it. FLAG_MUTABLE lets the library add the
        // location result extras.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }
}
