/*
 * A trigger record that pairs the common trigger fields, kept in a TriggerData, with a place and a
 * configuration primitive. Getters for id, name, ticket, time constraint, type and autoSend
 * forward to that TriggerData, which the constructor creates with type 5. encode and decode handle
 * the common fields through it before dealing with "cfg" and "loc".
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/** Trigger tied to a departure location. */
class DepartureTrigger implements GDepartureTriggerPrivate
{
    /**
     * Set once in the constructor and never reassigned; decode and encode pass jsonParent through
     * to it.
     */
    private TriggerData base;
    private GPlacePrivate location;
    private GPrimitive config;

    public DepartureTrigger(String name, boolean autoSend, GTicket ticket, GPlace location, GPrimitive config)
    {
        base = new TriggerData(5, name, autoSend, ticket);
        this.location = (GPlacePrivate)location;
        this.config = config;
    }

    @Override
    public boolean autoSend()
    {
        return base.autoSend();
    }

    @Override
    public void decode(GPrimitive jsonParent)
    {
        // common trigger fields are handled by base
        base.decode(jsonParent);

        // trigger specific data ***********************************************

        config = jsonParent.get(Helpers.staticString("cfg"));

        // config is always reassigned from "cfg" above, but location is replaced only when "loc"
        // is present, so a missing "loc" keeps the current place.
        GPrimitive loc = jsonParent.get(Helpers.staticString("loc"));
        if (null != loc)
        {
            // A blank place at 0,0 is created first and then filled by its own decode from the
            // nested primitive.
            this.location = new PlaceImpl(0, 0, Helpers.staticString(""));
            this.location.decode(loc);
        }
    }

    @Override
    public void encode(GPrimitive jsonParent, int level)
    {
        // common trigger fields are handled by base
        base.encode(jsonParent, level);

        // append specific data to jsonParent here

        // append config object
        jsonParent.put(Helpers.staticString("cfg"), config);

        // Append location Primitive
        if (null != location)
        {
            // The location goes into its own nested primitive under "loc", matching what decode
            // reads; a null location writes no "loc" key.
            GPrimitive loc = CoreFactory.createPrimitive(2);
            location.encode(loc, level);
            jsonParent.put(Helpers.staticString("loc"), loc);
        }
    }

    @Override
    public GPrimitive getConfig()
    {
        return config;
    }

    @Override
    public String getId()
    {
        return base.getId();
    }

    @Override
    public GPlace getLocation()
    {
        return location;
    }

    @Override
    public String getName()
    {
        return base.getName();
    }

    @Override
    public GTicket getTicket()
    {
        return base.getTicket();
    }

    @Override
    public GTimeConstraint getTimeConstraint()
    {
        return base.getTimeConstraint();
    }

    @Override
    public int getType()
    {
        return base.getType();
    }

    /**
     * The argument must be a GPlacePrivate or the cast throws ClassCastException.
     */
    @Override
    public void setLocation(GPlace location)
    {
        this.location = (GPlacePrivate)location;
    }
}
