/*
 * Drives the platform location provider from three sources of demand and forwards fixes and region
 * crossings as events through a CommonSink. start builds the proximity provider, the location
 * store and the provider, and loads the stored fix. stop takes these down again, saving the
 * current fix first. startStopLocation, startLocation, stopLocation, startMonitoring and
 * stopMonitoring each change one source of demand and call updateProvider. updateProvider starts
 * the provider with the profile for the current active state, or stops it once no demand is left.
 * Every event is posted with type 8 and a code per kind.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;
import com.briroto.android.hal.HalFactory;

import java.util.Enumeration;

/**
 * Runs the platform location provider and region monitoring. The provider runs while the user
 * shares, while something asked for location through startLocation, or while regions are
 * monitored. Region crossings are decided in software from each new fix and reported as
 * LOCATION_REGION_ENTERED / LOCATION_REGION_LEFT with the region as data.
 */
class LocationManagerImpl implements GLocationManagerPrivate
{
    private CommonSink _sink = new CommonSink(Helpers.staticString("LocationManager"));
    private GBrirotoPrivate _briroto;
    private GLocationProvider _provider;
    private ProximityProvider _proximity;
    private LocationStore _store;
    private GLocation _location;
    private int _requests;
    private int _regions;
    private boolean _sharing;
    private boolean _active;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _proximity = new ProximityProvider(briroto.getHandler());
        _proximity.setProximityListener((LocationManagerImpl)Helpers.wrapThis(this));
        _store = new LocationStore();
        _store.start(briroto.getContextHolder(), briroto.getPrefix());
        // The last saved fix serves as the current location until the provider reports one.
        _location = _store.load();
        _provider = CoreFactory.createLocationProvider(briroto.getContextHolder().getContext());
        if (null != _provider)
        {
            _provider.setLocationListener((LocationManagerImpl)Helpers.wrapThis(this));
        }
    }

    @Override
    public void stop()
    {
        if ((null != _provider) && _provider.isStarted())
        {
            _provider.stop();
        }
        if (null != _provider)
        {
            _provider.setLocationListener(null);
        }
        _provider = null;
        if (null != _proximity)
        {
            _proximity.detachRegions();
            _proximity.setProximityListener(null);
        }
        _proximity = null;
        if (null != _store)
        {
            // The current fix is saved before the store closes. LocationStore.save skips a null or
            // invalid fix.
            _store.save(_location);
            _store.stop();
        }
        _store = null;
        // The demand counters reset so a later start begins with no requests or regions. _sharing
        // and _active keep their values.
        _requests = 0;
        _regions = 0;
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public void setActive(boolean isActive)
    {
        _active = isActive;
        // The profile is reapplied only if the provider is already running.
        updateProfile(false);
    }

    @Override
    public GLocation getLocation()
    {
        // The provider's last known location is used only when no fix is held, and the result is
        // kept in _location.
        if ((null != _provider) && (null == _location))
        {
            _location = _provider.getLastKnownLocation();
        }
        return _location;
    }

    @Override
    public void startLocation()
    {
        // Each startLocation needs a matching stopLocation, or a forced stop, before requests stop
        // keeping the provider running.
        ++_requests;
        updateProvider();
    }

    /**
     * Drops one startLocation request, or all of them when forced.
     */
    @Override
    public void stopLocation(boolean force)
    {
        // Example: with 2 requests, stopLocation(false) leaves 1 and the provider keeps running,
        // while stopLocation(true) sets 0. Extra stops never take the count below zero.
        _requests = force ? 0 : Math.max(0, _requests - 1);
        updateProvider();
    }

    @Override
    public int getLocationPermission()
    {
        return (null == _provider) ? 0 : _provider.getLocationPermission();
    }

    @Override
    public int getLocationAccuracyAuthorization()
    {
        return (null == _provider) ? 0 : _provider.getLocationAccuracyAuth();
    }

    @Override
    public void startMonitoring(GRegion region)
    {
        if ((null == _proximity) || (null == region))
        {
            return;
        }
        // The count only decides whether the provider runs, and the same region started twice
        // counts twice. The set of monitored regions lives in the proximity provider.
        ++_regions;
        _proximity.startMonitoring(region);
        updateProvider();
    }

    @Override
    public void stopMonitoring(GRegion region)
    {
        if ((null == _proximity) || (null == region))
        {
            return;
        }
        // Clamped at zero, so unmatched stops cannot make the count negative.
        _regions = Math.max(0, _regions - 1);
        _proximity.stopMonitoring(region);
        updateProvider();
    }

    @Override
    public GLocationProvider getLocationProvider()
    {
        return _provider;
    }

    @Override
    public GProximityProvider getProximityProvider()
    {
        return _proximity;
    }

    @Override
    public void startStopLocation(boolean startStopLocationUpdates)
    {
        _sharing = startStopLocationUpdates;
        updateProvider();
    }

    /**
     * Foreground profile while active, background profile otherwise.
     */
    @Override
    public void updateProfile(boolean force)
    {
        // Without force, nothing happens while the provider is stopped. With force, the profile is
        // applied even to a stopped provider and the 0x100 event is still posted.
        if ((null == _provider) || (!force && !_provider.isStarted()))
        {
            return;
        }
        _provider.applyProfile(HalFactory.createLocationProfile(_active ? 1 : 0));
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 8, 0x100, null);
        }
    }

    @Override
    public void restartProvider()
    {
        // The provider is stopped directly, so no 0x200 event is posted. updateProvider then
        // starts it again with a freshly applied profile if any demand remains.
        if ((null != _provider) && _provider.isStarted())
        {
            _provider.stop();
        }
        updateProvider();
    }

    /**
     * Whether the provider should run after the given change: reason 1 is sharing, 2 an explicit
     * request, 3 region monitoring.
     */
    @Override
    public boolean shouldStartLocationManager(int reason, boolean start)
    {
        // The flag for the given reason is replaced by start, and the others come from the current
        // state. Example: with only sharing on, (1, false) gives false, so turning sharing off
        // would stop the provider, while (2, false) still gives true.
        boolean sharing = (1 == reason) ? start : _sharing;
        boolean requests = (2 == reason) ? start : (_requests > 0);
        boolean regions = (3 == reason) ? start : (_regions > 0);
        return sharing || requests || regions;
    }

    // GLocationListener

    @Override
    public void locationChanged(GLocation location)
    {
        if ((null == location) || (null == _briroto))
        {
            return;
        }
        // The fix is kept even when the proximity provider is gone.
        _location = location;
        // BrirotoImpl posts the fix and stores it as the self location, which fires
        // PLATFORM_LOCATION for the arrival and departure monitors.
        _briroto.addLocation(location);
        if (null != _proximity)
        {
            // Region crossings are decided from this fix and come back through regionEntered and
            // regionLeft.
            _proximity.locationChanged(location);
        }
    }

    @Override
    public void stateChanged(int state)
    {
        if (null != _briroto)
        {
            // Provider state changes and accuracy-authorization changes both post code 1. Only a
            // state change passes data with it.
            eventsOccurred(_briroto, 8, 1, state);
        }
    }

    @Override
    public void locationAccuracyAuthChanged()
    {
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 8, 1, null);
        }
    }

    // GProximityListener

    @Override
    public void regionEntered(GRegion region)
    {
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 8, 0x10, region);
        }
    }

    @Override
    public void regionLeft(GRegion region)
    {
        if (null != _briroto)
        {
            eventsOccurred(_briroto, 8, 0x20, region);
        }
    }

    private void updateProvider()
    {
        if (null == _provider)
        {
            return;
        }
        // Reason 0 matches none of 1 to 3, so the answer comes from the current state alone.
        boolean run = shouldStartLocationManager(0, false);
        if (run && !_provider.isStarted())
        {
            // The profile is applied before start, so the provider begins with the profile for the
            // current active state.
            _provider.applyProfile(HalFactory.createLocationProfile(_active ? 1 : 0));
            _provider.start();
        }
        else if (!run && _provider.isStarted())
        {
            _provider.stop();
            if (null != _briroto)
            {
                // Code 0x200 is posted only when demand runs out, not from stop() or
                // restartProvider.
                eventsOccurred(_briroto, 8, 0x200, null);
            }
        }
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
