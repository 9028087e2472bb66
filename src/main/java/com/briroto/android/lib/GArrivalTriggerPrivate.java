/*
 * Adds persistence and three things to the public arrival trigger: a detector config, and the
 * monitored ticket, which can be read as an object or by id and can be replaced.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

/**
 * Arrival trigger with its monitored ticket and detector config.
 */
public interface GArrivalTriggerPrivate extends GArrivalTrigger, GPersistable
{
    GPrimitive getConfig();
    GTicket getMonitoredTicket();
    String getMonitoredTicketId();
    void setMonitoredTicket(GTicket monitoredTicket);
}
