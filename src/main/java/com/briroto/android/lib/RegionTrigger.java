/*
 * A geo trigger that pairs a region and a transition value with common trigger data held in a
 * TriggerData of type 1. The id, type, name, ticket, auto-send and time-constraint calls are
 * forwarded to that TriggerData. decode and encode handle the delegate first, then the region
 * under rgn and the transition under trns.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.Helpers;

class RegionTrigger implements GGeoTrigger
{
    public RegionTrigger()
    {
        // This form leaves region null until decode finds a region entry; transition starts at 2.
        delegate = new TriggerData(1);
        transition = 2;
    }

    public RegionTrigger(String rid, boolean autoSend, GTicket ticket,
                         GLatLng location, double radius,
                         int transition)
    {
        delegate = new TriggerData(1, rid, autoSend, ticket);
        // The region takes the trigger id from the delegate, so the delegate must be built first.
        region = CoreFactory.createRegion(location.getLatitude(), location.getLongitude(), radius, delegate.getId());
        this.transition = transition;
    }

    @Override
    public boolean autoSend() { return delegate.autoSend(); }
    @Override
    public String getId() { return delegate.getId(); }
    @Override
    public int getType() { return delegate.getType(); }
    @Override
    public String getName() { return delegate.getName(); }
    @Override
    public GTicket getTicket() { return delegate.getTicket(); }
    @Override
    public GTimeConstraint getTimeConstraint() { return delegate.getTimeConstraint(); }

    @Override
    public GRegion getRegion() { return region; }

    @Override
    public int getTransition() { return transition; }

    @Override
    public void decode(GPrimitive source)
    {
        delegate.decode(source);
        GPrimitive region = source.get(Helpers.staticString(RESERVED_KEY_REGION));
        if (null != region)
        {
            // The NaN placeholders are overwritten by region.decode. Without an rgn entry the
            // current region is kept.
            this.region = CoreFactory.createRegion(Double.NaN, Double.NaN, Double.NaN, null);
            this.region.decode(region);
        }
        transition = (int)source.getLong(Helpers.staticString(RESERVED_KEY_TRANSITION));
    }

    @Override
    public void encode(GPrimitive target, int flags)
    {
        // The region is written only when present, but trns is always written, so a round trip
        // keeps a null region as well as the transition.
        delegate.encode(target, flags);
        if (null != region)
        {
            GPrimitive region = CoreFactory.createPrimitive(2);
            this.region.encode(region, flags);
            target.put(Helpers.staticString(RESERVED_KEY_REGION), region);
        }
        target.put(Helpers.staticString(RESERVED_KEY_TRANSITION), transition);
    }

    private TriggerData delegate;
    private GRegion region;
    private int transition;

    private static final String RESERVED_KEY_REGION = "rgn";
    private static final String RESERVED_KEY_TRANSITION = "trns";
}
