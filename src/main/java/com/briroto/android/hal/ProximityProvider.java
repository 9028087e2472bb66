/*
 * Turns geographic regions into LocationManager proximity alerts and reports entry and exit to one
 * listener. Each region gets its own broadcast action and receiver, and _regions maps the region
 * to that receiver so it can be torn down later. When location is off, regions wait in
 * _pendingRegions and a single RetryRunnable is posted on the Handler every 15 seconds until
 * location is back. Then the waiting regions go through the normal startMonitoring path.
 */
package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;

import java.util.Enumeration;

/**
 * Class for receiving proximity notifications from an Android device
 * 
 */
class ProximityProvider implements GProximityProvider
{
    // BroadcastReceiver subclass to handle proximity intents
    private class RegionReceiver extends BroadcastReceiver
    {
        public RegionReceiver(PendingIntent pi, GRegion region)
        {
            _pi = pi;
            _region = region;
        }

        public PendingIntent getPendingIntent()
        {
            return _pi;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Every region's action shares this prefix, and each receiver's filter matches only
            // its own full action, so this check just rejects unrelated broadcasts.
            if (action.startsWith("com.briroto.android.hal.proximity.REGION"))
            {
                if (_listener != null)
                {
                    // If the entering extra is missing, the default of true reports the event as
                    // an entry.
                    boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);
                    if (entering)
                    {
                        _listener.regionEntered(_region);
                    }
                    else
                    {
                        _listener.regionLeft(_region);
                    }
                }
            }
        }

        private PendingIntent   _pi;
        private GRegion         _region;
    }

    /**
     * Retry runnable
     * 
     *
     */
    private class RetryRunnable implements Runnable
    {
        private ProximityProvider _provider;
        
        public RetryRunnable(ProximityProvider provider)
        {
            _provider = provider;
        }

        @Override
        public void run()
        {
            // Cleared first so that addPendingRegion below sees no task and can post a new one.
            _retryTask = null;
            
            if ( !LocationSettings.isLocationEnabled(_context))
            {
                // A null region adds nothing to the queue and only reschedules another check 15
                // seconds later.
                addPendingRegion(_provider, null);
                return;
            }

            startMonitoring(_pendingRegions);

            // Emptied only after every queued region has been passed to startMonitoring.
            _pendingRegions.clear();
        }
    }
    
    /**
     * Constructor
     * 
     * @param context
     *            Android application context
     */
    public ProximityProvider(Context context)
    {
        _context = context;
        _locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        _regions = new GHashtable<GRegion, RegionReceiver>();
        // The no-argument Handler binds to the constructing thread's Looper, so retries run on
        // that thread.
        _handler = new Handler();
    }

    @Override
    public void locationChanged(GLocation loc)
    {
        // Not currently used
    }

    @Override
    public void setProximityListener(GProximityListener listener)
    {
        _listener = listener;
    }

    @Override
    public void startMonitoring(GArray<GRegion> regions)
    {
        for (GRegion region : regions)
        {
            startMonitoring(region);
        }
    }

    @Override
    public void startMonitoring(GRegion region)
    {
        // Stops early when _regions already reports the region, so it does not get a second
        // receiver and alert.
        if (_regions.contains(region))
        {
            return;
        }

        if ( !LocationSettings.isLocationEnabled(_context))
        {
            // With location off, the region is queued and a retry is scheduled instead of
            // registering an alert now.
            addPendingRegion(this, region);
            return;
        }
        
        Helpers.log(1, "ProximityProvider" + ": startMonitoring: " + "Region Count: " + _regions.size());

        // The action is unique per region hash code; for example, a hash code of 42 gives the
        // suffix REGION_42.
        String intentString = "com.briroto.android.hal.proximity.REGION_" + region.hashCode();

        Intent intent = new Intent(intentString);
        intent.setPackage(_context.getPackageName());
        // The request code is always 0, so the distinct actions are what keep the PendingIntents
        // separate. FLAG_MUTABLE lets the system add the entering extra read in onReceive.
        PendingIntent pi = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_MUTABLE);
        RegionReceiver receiver = new RegionReceiver(pi, region);
        registerAppReceiver(receiver, new IntentFilter(intentString));
        // An expiration of -1 keeps the alert active until it is removed.
        _locationManager.addProximityAlert(region.getLatitude(), region.getLongitude(), (float) region.getRadius(), -1, pi);
        _regions.put(region, receiver);
    }

    @Override
    public void stopMonitoring(GRegion region)
    {
        // Runs first so that a region still waiting for location is dropped even if it never got
        // an alert.
        removePendingRegion(region);
        
        RegionReceiver receiver = _regions.get(region);
        if (receiver == null)
        {
            return;
        }

        if ( !LocationSettings.isLocationEnabled(_context))
        {
            // With location off, the region stays in _regions with its receiver still registered.
            return;
        }

        Helpers.log(1, "ProximityProvider" + ": stopMonitoring: " + "Region Count: " + _regions.size());

        _locationManager.removeProximityAlert(receiver.getPendingIntent());
        _context.unregisterReceiver(receiver);
        // The entry is removed only after the alert and receiver are gone, so a later
        // startMonitoring can register the region again.
        _regions.remove(region);
    }

    @Override
    public GArray<GRegion> detachRegions() 
    {
        // Copy the monitored regions, then stop monitoring each of them.
        GVector<GRegion> detached_regions = new GVector<GRegion>(_regions.size());        
        // Keys are copied before any stopMonitoring call, so _regions is not changed while it is
        // being enumerated. Regions that are skipped because location is off are still in the
        // returned list.
        Enumeration<GRegion> enumeration = _regions.keys();
        while (enumeration.hasMoreElements()) 
        {
            detached_regions.addElement(enumeration.nextElement());
        }    
        
        for ( GRegion region : detached_regions )
        {
            stopMonitoring(region);
        }

        return detached_regions;
    }
    
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            // From API 33, RECEIVER_NOT_EXPORTED limits delivery to this app's own broadcasts.
            _context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            _context.registerReceiver(receiver, filter);
        }
    }

    protected void removePendingRegion(GRegion region)
    {
        if (_pendingRegions != null && region != null)
        {
            _pendingRegions.remove(region);
        }
    
        // The pending retry is cancelled only once no queued regions remain.
        if (_pendingRegions == null || _pendingRegions.length() == 0)
        {
            if (_retryTask != null)
            {
                _handler.removeCallbacks(_retryTask);
                _retryTask = null;
            }
        }
    }
    
    protected void addPendingRegion(ProximityProvider provider, GRegion region)
    {
        if (region != null)
        {
            if (_pendingRegions == null)
            {
                _pendingRegions = new GVector<GRegion>();
            }
            
            if ( !_pendingRegions.contains(region))
            {
                _pendingRegions.add(region);
            }
        }
    
        if (_retryTask == null)
        {
            _retryTask = new RetryRunnable(provider);
            // postDelayed returns false when the Looper is exiting. Clearing the task then lets a
            // later call try posting again.
            if ( !_handler.postDelayed(_retryTask, 15000L))
            {
                _retryTask = null;
            }
        }
    }

    // Private data
    private Context                     _context;
    private LocationManager             _locationManager;
    private GHashtable<GRegion, RegionReceiver> _regions;
    private GProximityListener          _listener;
    private GVector<GRegion>                _pendingRegions;
    private RetryRunnable               _retryTask;
    private Handler                     _handler;
}
