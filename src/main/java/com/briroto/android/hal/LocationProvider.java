/*
 * Feeds device positions and state changes to one GLocationListener. start registers for
 * location-settings broadcasts and either connects the Play services fused client, whose updates
 * are requested in onConnected, or asks the platform LocationManager directly; a failed connection
 * falls back to the platform path. Each fix from either source passes through deliver and
 * toLocation, and state changes go through setState, which reports only real changes. applyProfile
 * swaps interval, distance and priority and re-requests updates while started; stop undoes start.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProfile;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.hal.gms.common.ConnectionResult;
import com.briroto.android.hal.gms.common.GooglePlayServicesClient;
import com.briroto.android.hal.gms.common.GooglePlayServicesUtil;
import com.briroto.android.hal.gms.location.LocationClient;
import com.briroto.android.hal.gms.location.LocationRequest;
import com.briroto.android.lib.Debug;

import java.util.List;

/**
 * Device location. Uses the Play services fused provider when present, else the platform GPS and
 * network providers. The profile sets the update interval (frequency, seconds), the smallest
 * displacement (distance, meters) and the accuracy wanted (meters, or a Play services priority).
 * States reported: 0 off, 1 acquiring, 2 acquired.
 */
class LocationProvider extends BroadcastReceiver
    implements GLocationProvider, LocationListener, com.briroto.android.hal.gms.location.LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
    /**
     * Values passed to stateChanged; _state starts at STATE_OFF.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ACQUIRING = 1;
    public static final int STATE_ACQUIRED = 2;

    public static final int PERMISSION_DENIED = 0;
    public static final int PERMISSION_WHEN_IN_USE = 1;
    public static final int PERMISSION_ALWAYS = 2;

    public LocationProvider(Context context)
    {
        _context = context;
        // May be null; each use checks for it.
        _manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void setLocationListener(GLocationListener listener)
    {
        _listener = listener;
    }

    @Override
    public void start()
    {
        // A second start without stop does nothing.
        if (_started)
        {
            return;
        }
        _started = true;
        // Snapshot compared in onReceive to notice a switch between precise and approximate
        // location.
        _accuracyAuth = getLocationAccuracyAuth();

        try
        {
            // A registration failure is logged and start goes on, leaving _registered false so
            // stop skips unregistering.
            ConnectivityListener.registerSystemReceiver(_context, this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            _registered = true;
        }
        catch (Throwable t)
        {
            Debug.ex(t, false);
        }

        GooglePlayServicesUtil.init();
        // A null client means no fused location, so platform updates start at once; with a client,
        // updates wait for onConnected.
        _client = GooglePlayServicesUtil.createLocationClient(_context, this, this);
        if (null != _client)
        {
            _client.connect();
        }
        else
        {
            requestPlatformUpdates();
        }
        // Reports acquiring only when location services are on; the next fix moves the state to
        // acquired.
        setState(isLocationServicesEnabled() ? STATE_ACQUIRING : STATE_OFF);
    }

    @Override
    public void stop()
    {
        if (!_started)
        {
            return;
        }
        _started = false;
        // Runs before the client is disconnected, because fused removal needs a connected client.
        removeUpdates();
        if (null != _client)
        {
            _client.disconnect();
            _client = null;
        }
        _connected = false;
        if (_registered)
        {
            _registered = false;
            try
            {
                _context.unregisterReceiver(this);
            }
            catch (Throwable t)
            {
            }
        }
        setState(STATE_OFF);
    }

    @Override
    public void applyProfile(GLocationProfile profile)
    {
        // Stored even when stopped, so the next start uses it; while started, old requests are
        // removed before new ones are made.
        _profile = profile;
        if (_started)
        {
            removeUpdates();
            requestUpdates();
        }
    }

    @Override
    public GLocation getLastKnownLocation()
    {
        Location best = null;
        try
        {
            // The fused last fix is preferred; otherwise the platform fix with the newest
            // timestamp wins, e.g. a network fix at 2000 beats a GPS fix at 1500. A missing
            // permission gives null.
            if ((null != _client) && _connected)
            {
                best = _client.getLastLocation();
            }
            if ((null == best) && (null != _manager))
            {
                List<String> providers = _manager.getAllProviders();
                for (String provider : providers)
                {
                    Location location = _manager.getLastKnownLocation(provider);
                    if ((null != location) && ((null == best) || (location.getTime() > best.getTime())))
                    {
                        best = location;
                    }
                }
            }
        }
        catch (SecurityException e)
        {
            // No location permission.
        }
        return toLocation(best);
    }

    @Override
    public boolean isStarted()
    {
        return _started;
    }

    @Override
    public boolean isLocationServicesEnabled()
    {
        return LocationSettings.isLocationEnabled(_context);
    }

    @Override
    public int getLocationPermission()
    {
        boolean fine = HalContext.hasPermission(_context, "android.permission.ACCESS_FINE_LOCATION");
        boolean coarse = HalContext.hasPermission(_context, "android.permission.ACCESS_COARSE_LOCATION");
        // Background permission counts only after fine or coarse is granted; on its own it yields
        // denied.
        if (!fine && !coarse)
        {
            return PERMISSION_DENIED;
        }
        return HalContext.hasPermission(_context, "android.permission.ACCESS_BACKGROUND_LOCATION") ? PERMISSION_ALWAYS : PERMISSION_WHEN_IN_USE;
    }

    /**
     * 1 for precise location, 0 when only approximate location is granted.
     */
    @Override
    public int getLocationAccuracyAuth()
    {
        return HalContext.hasPermission(_context, "android.permission.ACCESS_FINE_LOCATION") ? 1 : 0;
    }

    //========================================
    // Updates
    //========================================

    private void requestUpdates()
    {
        // With a client not yet connected nothing is requested here; onConnected makes the request
        // later.
        if (null != _client)
        {
            if (_connected)
            {
                requestFusedUpdates();
            }
        }
        else
        {
            requestPlatformUpdates();
        }
    }

    private void requestFusedUpdates()
    {
        long interval = getInterval();
        // The fastest interval is half the normal one: a 10 second frequency gives 10000 ms and
        // 5000 ms.
        LocationRequest request = LocationRequest.create(interval, interval / 2, getPriority(), (float)getDistance());
        if (null != request)
        {
            _client.requestLocationUpdates(request, this);
        }
    }

    private void requestPlatformUpdates()
    {
        if (null == _manager)
        {
            return;
        }
        long interval = getInterval();
        float distance = (float)getDistance();
        List<String> providers = _manager.getAllProviders();
        // Network alone is enough when coarse accuracy is asked for.
        boolean wantGps = (getPriority() <= LocationRequest.PRIORITY_HIGH_ACCURACY) || !providers.contains(LocationManager.NETWORK_PROVIDER);
        // The network provider is used whenever listed; GPS joins when the priority compares at or
        // below PRIORITY_HIGH_ACCURACY or no network provider exists; other providers are skipped.
        for (String provider : providers)
        {
            boolean use = LocationManager.NETWORK_PROVIDER.equals(provider)
                || (wantGps && LocationManager.GPS_PROVIDER.equals(provider));
            if (!use)
            {
                continue;
            }
            try
            {
                // Callbacks arrive on the main looper whatever thread calls this; a failing
                // provider is logged and the loop moves on.
                _manager.requestLocationUpdates(provider, interval, distance, this, Looper.getMainLooper());
            }
            catch (SecurityException e)
            {
                Debug.log(4, "[LocationProvider] No location permission");
            }
            catch (Throwable t)
            {
                Debug.ex(t, false);
            }
        }
    }

    private void removeUpdates()
    {
        if ((null != _client) && _connected)
        {
            _client.removeLocationUpdates(this);
        }
        // Platform removal is tried even when only fused updates were requested; any error is
        // ignored.
        if (null != _manager)
        {
            try
            {
                _manager.removeUpdates(this);
            }
            catch (Throwable t)
            {
            }
        }
    }

    private long getInterval()
    {
        int seconds = (null == _profile) ? 0 : _profile.getFrequency();
        // Frequency is in seconds: 30 gives 30000 ms; zero, negative or no profile gives 5000 ms.
        return (seconds > 0) ? (seconds * 1000L) : 5000L;
    }

    private double getDistance()
    {
        double distance = (null == _profile) ? 0.0 : _profile.getDistance();
        // Negative values and no profile give 0, so no displacement filter is applied.
        return (distance > 0.0) ? distance : 0.0;
    }

    private int getPriority()
    {
        if (null == _profile)
        {
            return LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        // A priority equal to one of the four Play services constants passes through unchanged.
        int priority = _profile.getPriority();
        if ((LocationRequest.PRIORITY_HIGH_ACCURACY == priority) || (LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY == priority)
            || (LocationRequest.PRIORITY_LOW_POWER == priority) || (LocationRequest.PRIORITY_NO_POWER == priority))
        {
            return priority;
        }
        // Otherwise accuracy in meters decides: up to 50, including 0 or less, gives high
        // accuracy, up to 500 balanced, more low power; e.g. 200 gives balanced, 1000 low power.
        double accuracy = _profile.getAccuracy();
        if ((accuracy <= 0.0) || (accuracy <= 50.0))
        {
            return LocationRequest.PRIORITY_HIGH_ACCURACY;
        }
        return (accuracy <= 500.0) ? LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY : LocationRequest.PRIORITY_LOW_POWER;
    }

    private void deliver(Location location)
    {
        GLocation converted = toLocation(location);
        // Fixes that arrive after stop are dropped.
        if ((null == converted) || !_started)
        {
            return;
        }
        // The first fix moves the state to acquired before locationChanged, so the listener hears
        // stateChanged(2) first.
        setState(STATE_ACQUIRED);
        // Copied to a local so a concurrent setLocationListener(null) cannot clear it between the
        // check and the call.
        GLocationListener listener = _listener;
        if (null != listener)
        {
            listener.locationChanged(converted);
        }
    }

    private void setState(int state)
    {
        if (state == _state)
        {
            return;
        }
        _state = state;
        GLocationListener listener = _listener;
        if (null != listener)
        {
            listener.stateChanged(state);
        }
    }

    private static GLocation toLocation(Location location)
    {
        if (null == location)
        {
            return null;
        }
        // Fields the fix lacks become NaN; altitude is narrowed from double to float.
        return CoreFactory.createLocation(location.getTime(), location.getLatitude(), location.getLongitude(),
            location.hasAccuracy() ? location.getAccuracy() : Float.NaN,
            location.hasAltitude() ? (float)location.getAltitude() : Float.NaN,
            location.hasBearing() ? location.getBearing() : Float.NaN,
            location.hasSpeed() ? location.getSpeed() : Float.NaN,
            location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : Float.NaN);
    }

    //========================================
    // android.location.LocationListener and the fused LocationListener
    //========================================

    @Override
    public void onLocationChanged(Location location)
    {
        deliver(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    //========================================
    // Play services connection
    //========================================

    @Override
    public void onConnected(Bundle connectionHint)
    {
        // Fused updates are requested only now, since the client takes requests only once
        // connected.
        _connected = true;
        if (_started)
        {
            requestFusedUpdates();
        }
    }

    @Override
    public void onDisconnected()
    {
        // Only the flag is cleared; no platform updates are started here.
        _connected = false;
    }

    @Override
    public void onNetworkLost()
    {
    }

    /**
     * Falls back to the platform providers.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Debug.log(4, "[LocationProvider] Play services connection failed: " + result.getErrorCode());
        // Dropping the client makes requestUpdates, removeUpdates and getLastKnownLocation use the
        // platform path from now on.
        _connected = false;
        _client = null;
        if (_started)
        {
            requestPlatformUpdates();
        }
    }

    //========================================
    // Location settings changes
    //========================================

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Broadcasts after stop are ignored.
        if (!_started)
        {
            return;
        }
        boolean enabled = isLocationServicesEnabled();
        // Turning location off reports off; turning it back on from off reports acquiring, and
        // acquired follows only with the next fix.
        if (!enabled)
        {
            setState(STATE_OFF);
        }
        else if (STATE_OFF == _state)
        {
            setState(STATE_ACQUIRING);
        }

        // Catches the user switching between precise and approximate location while running.
        int auth = getLocationAccuracyAuth();
        if (auth != _accuracyAuth)
        {
            _accuracyAuth = auth;
            GLocationListener listener = _listener;
            if (null != listener)
            {
                listener.locationAccuracyAuthChanged();
            }
        }
    }

    private Context _context;
    private LocationManager _manager;
    private volatile GLocationListener _listener;
    private GLocationProfile _profile;
    /**
     * Null when Play services is unavailable, after a failed connection, or after stop.
     */
    private LocationClient _client;
    /**
     * Set by onConnected, cleared on disconnect, failure or stop; gates every fused call.
     */
    private volatile boolean _connected;
    private volatile boolean _started;
    private boolean _registered;
    /**
     * Starting at off means start with location services disabled reports nothing.
     */
    private int _state = STATE_OFF;
    private int _accuracyAuth;
}
