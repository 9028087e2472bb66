/*
 * Holds a trigger that fires by time. The shared trigger fields (name, auto-send flag, ticket, id,
 * time constraint) live in a TriggerData built with type 2, and every getter except getTime
 * forwards to it. This class adds only the fire time. decode and encode let the delegate handle
 * its own keys, then read or write "time" in the same primitive.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTimeConstraint;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Trigger type 2: fires once the clock reaches the given time.
 */
class ChronoTrigger implements GChronoTrigger, GPersistable
{
    private TriggerData delegate;
    private long time;

    public ChronoTrigger()
    {
        // Used before decode: time stays 0 until decode reads the "time" key.
        delegate = new TriggerData(2);
    }

    public ChronoTrigger(String name, boolean autoSend, GTicket ticket, long time)
    {
        delegate = new TriggerData(2, name, autoSend, ticket);
        this.time = time;
    }

    /**
     * The time (UTC ms) on or after which the trigger fires.
     */
    public long getTime()
    {
        return time;
    }

    public boolean autoSend() { return delegate.autoSend(); }
    public String getId() { return delegate.getId(); }
    public int getType() { return delegate.getType(); }
    public String getName() { return delegate.getName(); }
    public GTicket getTicket() { return delegate.getTicket(); }
    public GTimeConstraint getTimeConstraint() { return delegate.getTimeConstraint(); }

    @Override
    public void decode(GPrimitive data)
    {
        delegate.decode(data);
        // The delegate reads its keys first, and only "time" belongs to this class, so the keys
        // encode writes must match the ones read here.
        time = data.getLong(Helpers.staticString("time"));
    }

    @Override
    public void encode(GPrimitive data, int level)
    {
        delegate.encode(data, level);
        data.put(Helpers.staticString("time"), time);
    }
}
