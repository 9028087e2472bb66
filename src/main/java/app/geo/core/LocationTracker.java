/*
 * Listens to the platform GPS and network location providers on a dedicated handler thread and
 * forwards fixes and provider status changes to a LocationCallback. Both listener classes route
 * into the same handlers, which keep one status per provider in atomic integers using the
 * LocationProvider constants. Outside stop's reset, status changes go through updateStatus, which
 * reports them to the callback. A fix reaches the callback only when its provider is the active
 * one, with GPS taking priority over network. The constructor sets up statuses and the thread,
 * start registers the listeners, and stop unregisters them and resets the statuses.
 */
package app.geo.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.HandlerThread;

import com.here.android.mpa.common.PositioningManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LocationTracker {
    private static final String TAG = "v";

    /**
     * Forwards every network-provider event to the shared handlers of the outer class.
     */
    private class NetworkListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onProviderDisabled2(provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            onProviderEnabled2(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            onStatusChanged2(provider, status, extras);
        }
    }


    public interface LocationCallback {

        void reportLocation(PositioningManager.LocationMethod method, Location location);

        void reportStatus(PositioningManager.LocationMethod method, int status);
    }

    private LocationCallback callback;

    private Context context;
    private GpsListener gpsListener;
    /**
     * Holds a LocationProvider status constant for GPS; activeMethod and the status getters read
     * it.
     */
    private AtomicInteger gpsStatus;
    /**
     * The last GPS fix, with its time replaced by the time of receipt; the satellite-status check
     * measures staleness against it.
     */
    private Location lastGpsLocation;
    private NetworkListener networkListener;
    private AtomicInteger networkStatus;
    /**
     * Started in the constructor; its looper runs every listener callback, so the handlers run on
     * this thread rather than the caller's.
     */
    private HandlerThread locationThread = new HandlerThread("LocationUpdates");


    public LocationTracker(Context ctx, LocationCallback cb) {
        Logger2.debug(TAG, "DeviceLocation");
        this.gpsListener = new GpsListener();
        this.networkListener = new NetworkListener();
        this.context = ctx;
        // callback is assigned before initProviders because initProviders can already report
        // status changes to it.
        this.callback = cb;
        initProviders();
        this.lastGpsLocation = null;

        this.locationThread.start();
    }

    private PositioningManager.LocationMethod activeMethod() {
        // GPS wins whenever it is AVAILABLE; network is used only when GPS is not; otherwise the
        // result is NONE.
        if (gpsStatus.get() == LocationProvider.AVAILABLE) {
            return PositioningManager.LocationMethod.GPS;
        } else if (networkStatus.get() == LocationProvider.AVAILABLE) {
            return PositioningManager.LocationMethod.NETWORK;
        }

        return PositioningManager.LocationMethod.NONE;
    }

    private LocationManager getLocationManager() {
        LocationManager locationManager = null;
        if (context != null) {
            // Without a context or without fine-location permission this returns null, and each
            // caller then returns early or skips its work.
            if (context.checkCallingOrSelfPermission(
                    "android.permission.ACCESS_FINE_LOCATION") ==
                    PackageManager.PERMISSION_GRANTED) {
                locationManager = (LocationManager) context.getSystemService(
                        Context.LOCATION_SERVICE);
            }
        }
        return locationManager;
    }

    private void onGpsLost() {
        // A null location tells the callback that the GPS fix is gone.
        callback.reportLocation(PositioningManager.LocationMethod.GPS, null);

        // A disabled GPS stays OUT_OF_SERVICE; any other status drops to TEMPORARILY_UNAVAILABLE.
        if (statusOf(PositioningManager.LocationMethod.GPS) !=
                LocationProvider.OUT_OF_SERVICE) {
            updateStatus(PositioningManager.LocationMethod.GPS,
                    LocationProvider.TEMPORARILY_UNAVAILABLE);
        }
    }

    private void onGpsStatusChanged2(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger2.debug(TAG, "GPS_EVENT_FIRST_FIX");
                break;

            case GpsStatus.GPS_EVENT_STOPPED:
                Logger2.debug(TAG, "GPS_EVENT_STOPPED");
                onGpsLost();
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                Logger2.debug(TAG, "GPS_EVENT_STARTED");
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Satellite updates keep arriving after fixes stop, so a last fix received more
                // than 3000 ms ago counts as lost. Example: a fix stamped 10000 and a satellite
                // event at 13500 give 3500 > 3000, so onGpsLost runs. Before any GPS fix, nothing
                // happens.
                if ((lastGpsLocation != null) &&
                        ((System.currentTimeMillis() - lastGpsLocation.getTime()) >
                                3000)) {
                    onGpsLost();
                }
                break;
        }
    }

    private void onLocation(Location location) {
        long ts = System.currentTimeMillis();
        Logger2.verbose(TAG,
                "[%d] location coord=(%.10f, %.10f) " +
                        "Provider=%s TS=%d delta=%d",
                ts, location.getLatitude(), location.getLongitude(),
                location.getProvider(), location.getTime(),
                ts - location.getTime());

        // Only the gps and network providers are handled; fixes from any other provider are logged
        // and dropped.
        PositioningManager.LocationMethod method = toMethod(location.getProvider());
        if (method == PositioningManager.LocationMethod.NONE) {
            Logger2.warning(TAG,
                    "Provider %s not recognized.",
                    method.toString());
            return;
        }

        // The first fix from a provider marks it AVAILABLE before activeMethod is checked, so a
        // first GPS fix is itself sent on.
        if (statusOf(method) != LocationProvider.AVAILABLE) {
            updateStatus(method, LocationProvider.AVAILABLE);
        }

        // The fix's own time is overwritten with the receipt time, so later staleness checks
        // compare against this device's clock.
        location.setTime(ts);
        sendToNative(method, location);
        // A network fix that arrives while GPS is AVAILABLE is stored and logged but not reported.
        if (method == activeMethod()) {
            Logger2.verbose(TAG,
                    "Sending location update Method=%s Coord=(%.10f, %.10f) " +
                            "TS=%d Speed=%.2f Provider=%s",
                    method.toString(), location.getLatitude(), location.getLongitude(),
                    location.getTime(),
                    location.getSpeed(),
                    location.getProvider());
            callback.reportLocation(method, location);
        }
    }

    private void onProviderDisabled2(String provider) {
        Logger2.warning(TAG, "provider=%s", provider);
        PositioningManager.LocationMethod method = toMethod(provider);
        if (statusOf(method) != LocationProvider.OUT_OF_SERVICE) {
            updateStatus(method, LocationProvider.OUT_OF_SERVICE);
        }
    }

    private void onProviderEnabled2(String provider) {
        Logger2.info(TAG, "provider=%s", provider);
        PositioningManager.LocationMethod method = toMethod(provider);
        // An enabled provider counts as TEMPORARILY_UNAVAILABLE until its first fix arrives in
        // onLocation.
        if (statusOf(method) != LocationProvider.TEMPORARILY_UNAVAILABLE) {
            updateStatus(method, LocationProvider.TEMPORARILY_UNAVAILABLE);
        }
    }

    private void onStatusChanged2(String provider, int status, Bundle extras) {
        Logger2.warning(TAG, "provider=%s status=%d", provider, status);

        PositioningManager.LocationMethod method = toMethod(provider);
        // The provider's status value is stored as given, with no mapping.
        if (statusOf(method) != status) {
            updateStatus(method, status);
        }
    }

    /**
     * Sets statuses directly instead of through updateStatus, so the callback is not told about
     * these changes. GPS and network each become TEMPORARILY_UNAVAILABLE if their provider is
     * enabled, else OUT_OF_SERVICE.
     */
    private void resetProviderStatus() {

        LocationManager locationManager = getLocationManager();
        List<String> providers = null == locationManager ? null : locationManager.getProviders(true);

        if (null != providers && providers.contains(LocationManager.GPS_PROVIDER)) {
            gpsStatus.set(LocationProvider.TEMPORARILY_UNAVAILABLE);
        } else {
            gpsStatus.set(LocationProvider.OUT_OF_SERVICE);
        }

        networkStatus = new AtomicInteger(LocationProvider.OUT_OF_SERVICE);
        if (null != providers) {
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                networkStatus.set(LocationProvider.TEMPORARILY_UNAVAILABLE);
            }
        }
    }

    private void initProviders() {

        LocationManager locationManager = getLocationManager();
        List<String> providers = null == locationManager ? null : locationManager.getProviders(true);

        // Both statuses start as OUT_OF_SERVICE, so updateStatus sees a change and reports
        // TEMPORARILY_UNAVAILABLE for each enabled provider. Without permission, both stay out of
        // service.
        gpsStatus = new AtomicInteger(LocationProvider.OUT_OF_SERVICE);
        if (null != providers && providers.contains(LocationManager.GPS_PROVIDER)) {
            updateStatus(PositioningManager.LocationMethod.GPS, LocationProvider.TEMPORARILY_UNAVAILABLE);
        }

        networkStatus = new AtomicInteger(LocationProvider.OUT_OF_SERVICE);
        if (null != providers && providers.contains(LocationManager.NETWORK_PROVIDER)) {
            updateStatus(PositioningManager.LocationMethod.NETWORK, LocationProvider.TEMPORARILY_UNAVAILABLE);
        }
    }

    public int getGpsStatus() {
        return gpsStatus.get();
    }

    public Location getBestLastLocation() {

        LocationManager manager = getLocationManager();
        if (null == manager) {
            return null;
        }

        // With only one fix present that one is returned, and with neither the result is null.
        Location gpsLastLocation =
                manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLastLocation =
                manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (null == gpsLastLocation) {
            return networkLastLocation;
        }

        if (null == networkLastLocation) {
            return gpsLastLocation;
        }


        boolean useNetwork = false;
        long gpsLastLocationTime = gpsLastLocation.getTime();
        long networkLocationTime = networkLastLocation.getTime();

        // Recency decides first: a fix more than one minute newer than the other wins. Example:
        // GPS at 0 ms and network at 90000 ms is a 90000 ms gap over 60000, so network is
        // returned.
        useNetwork = networkLocationTime - gpsLastLocationTime > TimeUnit.MINUTES.toMillis(1);
        if (gpsLastLocationTime - networkLocationTime > TimeUnit.MINUTES.toMillis(1)) {
            return gpsLastLocation;
        }

        if (useNetwork) {
            return networkLastLocation;
        }

        // When the two fixes are within a minute, GPS wins if it has an accuracy and its radius is
        // no larger than the network's. GPS 5 m against network 20 m returns GPS; GPS 30 m against
        // 20 m returns network.
        float gpsLastLocationAccuracy = gpsLastLocation.getAccuracy();
        float networkLocationAccuracy = networkLastLocation.getAccuracy();
        return (gpsLastLocation.hasAccuracy() &&
                !(gpsLastLocationAccuracy - networkLocationAccuracy > 0)) ? gpsLastLocation : networkLastLocation;
    }

    public int getNetworkStatus() {
        return networkStatus.get();
    }

    /**
     * Returns false only when no LocationManager is available; a failure registering one provider
     * is printed and does not stop the other.
     */
    public boolean start() {

        LocationManager locationManager = getLocationManager();
        if (null == locationManager) {
            return false;
        }

        List providers = locationManager.getProviders(true);
        Logger2.debug(TAG, "start - enabled providers=" + providers);

        Logger2.verbose(TAG, "Start Network...");
        try {
            // Zero minimum time and zero distance ask for every update, delivered on the location
            // thread's looper.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0L,
                    0.0F,
                    this.networkListener,
                    this.locationThread.getLooper());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Logger2.verbose(TAG, "Start GPS...");
        locationManager.addGpsStatusListener(this.gpsListener);
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    0L,
                    0.0F,
                    this.gpsListener,
                    this.locationThread.getLooper());
            locationManager.addGpsStatusListener(this.gpsListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * When the object is garbage collected, removes the GPS status listener and unregisters
     * updates through stop.
     */
    @Override
    protected void finalize() {

        Logger2.verbose(TAG, "...");
        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(this.gpsListener);
        }
        stop();
    }

    /**
     * Maps a provider name to a method; any other name gives NONE.
     */
    private PositioningManager.LocationMethod toMethod(String provider) {
        if (provider.equals(LocationManager.GPS_PROVIDER)) {
            return PositioningManager.LocationMethod.GPS;
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            return PositioningManager.LocationMethod.NETWORK;
        }

        return PositioningManager.LocationMethod.NONE;
    }

    public void stop() {
        Logger2.debug(TAG, "stop");

        // Statuses are reset before listeners are removed, and the reset does not notify the
        // callback.
        this.resetProviderStatus();

        LocationManager locationManager = getLocationManager();
        if (locationManager != null) {
            locationManager.removeGpsStatusListener(this.gpsListener);
            locationManager.removeUpdates(this.gpsListener);
            locationManager.removeUpdates(this.networkListener);
        }
    }


    /**
     * Logs the fix and, for GPS only, keeps it as lastGpsLocation for the staleness check in
     * onGpsStatusChanged2.
     */
    private void sendToNative(PositioningManager.LocationMethod method, Location location) {
        Logger2.verbose(TAG,
                "[%d] Sending location update to native layer - " +
                        "coord=(%f, %f) TS=%d Provider=%s",
                System.currentTimeMillis(),
                location.getLatitude(),
                location.getLongitude(),
                location.getTime(),
                location.getProvider());

        if (method == PositioningManager.LocationMethod.GPS) {
            this.lastGpsLocation = location;
        }
    }




    /**
     * NONE, or any method other than GPS and network, reads as OUT_OF_SERVICE.
     */
    private int statusOf(PositioningManager.LocationMethod method) {
        if (method == PositioningManager.LocationMethod.GPS) {
            return gpsStatus.get();
        } else if (method == PositioningManager.LocationMethod.NETWORK) {
            return networkStatus.get();
        }

        return LocationProvider.OUT_OF_SERVICE;
    }


    /**
     * Receives GPS fixes, provider events and GPS engine status events, routing all of them into
     * the shared handlers.
     */
    private class GpsListener implements LocationListener, GpsStatus.Listener {
        @Override
        public void onLocationChanged(Location location) {
            onLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            onProviderDisabled2(provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            onProviderEnabled2(provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            onStatusChanged2(provider, status, extras);
        }

        @Override
        public void onGpsStatusChanged(int event) {
            onGpsStatusChanged2(event);
        }
    }


    /**
     * Stores and reports a status only when the value differs, so a repeated status never reaches
     * the callback twice. A NONE method changes nothing and reports nothing.
     */
    private void updateStatus(PositioningManager.LocationMethod method, int newStatus) {

        Logger2.debug(TAG, "method=%s, status=%d", method, newStatus);
        boolean changed = false;
        if (method == PositioningManager.LocationMethod.GPS) {
            if (gpsStatus.get() != newStatus) {
                gpsStatus.set(newStatus);
                changed = true;
            }
        } else if (method == PositioningManager.LocationMethod.NETWORK) {
            if (networkStatus.get() != newStatus) {
                networkStatus.set(newStatus);
                changed = true;
            }
        }
        if (changed) {
            callback.reportStatus(method, newStatus);
            Logger2.debug(TAG, "method=%s newStatus=%d", method, newStatus);
        }
    }


}
