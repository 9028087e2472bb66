package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

/**
 * A condition that sends a ticket or fires an event when met.
 */
public interface GTrigger extends GPersistable
{
    public String getId();
    public int getType();
    public String getName();
    public GTicket getTicket();
    public boolean autoSend();
    public GTimeConstraint getTimeConstraint();
}
