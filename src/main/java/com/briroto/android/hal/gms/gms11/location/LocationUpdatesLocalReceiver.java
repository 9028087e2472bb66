/*
 * Fans location fixes out to registered listeners inside the app. It listens on the local
 * broadcast bus for the process-updates action, takes the original Play Services intent from
 * EXTRA_INTENT, extracts its LocationResult and hands the last Location to every listener.
 * LocationClient adds and removes listeners and calls start and stop, which register and
 * unregister this receiver with LocalBroadcastManager at most once.
 */
package com.briroto.android.hal.gms.gms11.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briroto.android.hal.gms.location.LocationListener;
import com.briroto.android.lib.Debug;

import java.util.HashSet;
import java.util.Set;

public class LocationUpdatesLocalReceiver extends BroadcastReceiver {
    private Context context;
    /**
     * A HashSet, so adding the same listener twice keeps one entry and it gets one callback per
     * fix.
     */
    private Set<LocationListener> listeners;
    /**
     * Guards start and stop, so the receiver is registered at most once and is unregistered only
     * while registered.
     */
    private boolean started;

    public LocationUpdatesLocalReceiver(Context context) {
        this.context = context;
        this.listeners = new HashSet<LocationListener>();
    }

    public boolean addLocationListener(LocationListener listener) {
        return listeners.add(listener);
    }

    public boolean hasListeners() {
        return listeners.size() > 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent != null) && "com.briroto.android.hal.gms.location.action.PROCESS_UPDATES".equals(intent.getAction())) {
            Intent service = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Object result = LocationResult.extractResult(service);

            if (result != null) {
                Location loc = LocationResult.getLastLocation(result);

                if (loc != null) {
                    // Iterating over a copy lets a listener add or remove listeners from inside
                    // onLocationChanged without a ConcurrentModificationException.
                    Set<LocationListener> tmp = new HashSet<LocationListener>(listeners);

                    if (tmp != null) {
                        for (LocationListener listener : tmp) {
                            listener.onLocationChanged(loc);
                        }
                    }
                }
            }
        }
    }

    public boolean removeLocationListener(LocationListener listener) {
        return listeners.remove(listener);
    }

    public void start() {
        try {
            if (!started) {
                started = true;

                LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(
                        "com.briroto.android.hal.gms.location.action.PROCESS_UPDATES"));
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
    }

    public void stop() {
        try {
            if (started) {
                started = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        } catch (Throwable t) {
            Debug.ex(t, false);
        }
    }
}
