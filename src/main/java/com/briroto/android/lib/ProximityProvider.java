package com.briroto.android.lib;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GHandler;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

import java.util.Enumeration;

/**
 * Software proximity provider: decides region entry and exit from the locations fed to
 * locationChanged, with no platform geofencing.
 */
class ProximityProvider implements GProximityProvider
{
    /** Inside state per region: TRUE inside, FALSE outside, absent until the first usable fix. */
    private GHashtable<GRegion, Boolean> _regions;
    /**
     * Monitoring order; events for one fix fire in this order.
     */
    private GVector<GRegion> _order;
    private GProximityListener _listener;
    private GHandler _handler;
    private GLocation _lastLocation;

    public ProximityProvider(GHandler handler)
    {
        _handler = handler;
        _regions = new GHashtable<GRegion, Boolean>();
        _order = new GVector<GRegion>();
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
        // A null region, or one already monitored, is ignored.
        if ((null == region) || _order.contains(region))
        {
            return;
        }
        _order.addElement(region);
        // A fix already known is applied at once, so a region created around the device enters.
        if (null != _lastLocation)
        {
            // This re-checks every region, but only those whose state changes fire, so existing
            // regions stay quiet.
            locationChanged(_lastLocation);
        }
    }

    @Override
    public void stopMonitoring(GRegion region)
    {
        if (null == region)
        {
            return;
        }
        _order.removeElement(region);
        // Dropping the state means a region added again starts unknown and enters on its next
        // inside fix.
        _regions.remove(region);
    }

    @Override
    public GArray<GRegion> detachRegions()
    {
        // The caller gets the regions back; no events fire for them afterwards.
        GVector<GRegion> detached = new GVector<GRegion>(_order.size());
        for (GRegion region : _order)
        {
            detached.addElement(region);
        }
        _order.removeAllElements();
        _regions.clear();
        return detached;
    }

    @Override
    public void locationChanged(GLocation location)
    {
        // Fixes without a position are neither used nor remembered.
        if ((null == location) || !location.hasLocation())
        {
            return;
        }
        _lastLocation = location;

        GVector<GRegion> entered = new GVector<GRegion>();
        GVector<GRegion> left = new GVector<GRegion>();
        for (GRegion region : _order)
        {
            double radius = region.getRadius();
            // A fix is usable only when its error is within accuracy times the radius.
            double accuracy = region.getAccuracy();
            // For example, with radius 100 and accuracy 0.5, a fix with more than 50 m error is
            // skipped and the region keeps its state. An accuracy of 0 or less, or a fix with no
            // accuracy, is always usable.
            if ((accuracy > 0) && location.hasHAccuracy() && (location.getHAccuracy() > radius * accuracy))
            {
                continue;
            }
            // A distance exactly equal to the radius counts as inside.
            boolean inside = location.distanceTo(region) <= radius;
            Boolean before = _regions.get(region);
            _regions.put(region, inside);
            // A first usable fix inside enters, but a first fix outside only records FALSE and
            // fires nothing.
            if (inside && !Boolean.TRUE.equals(before))
            {
                entered.addElement(region);
            }
            else if (!inside && Boolean.TRUE.equals(before))
            {
                left.addElement(region);
            }
        }

        // Listeners run after the walk, so they may stop monitoring from inside the callback.
        if (null == _listener)
        {
            // States are already recorded, so events missed while there is no listener are not
            // replayed later.
            return;
        }
        for (GRegion region : entered)
        {
            _listener.regionEntered(region);
        }
        for (GRegion region : left)
        {
            _listener.regionLeft(region);
        }
    }

    /**
     * True while the last usable fix was inside the region.
     */
    public boolean isInside(GRegion region)
    {
        // Regions with no usable fix yet count as outside.
        return Boolean.TRUE.equals(_regions.get(region));
    }
}
