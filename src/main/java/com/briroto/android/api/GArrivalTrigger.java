package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

/**
 * A trigger that fires when a monitored ticket arrives.
 */
public interface GArrivalTrigger extends GTrigger
{
    public GPrimitive getConfig();
    public GTicket getMonitoredTicket();
}
