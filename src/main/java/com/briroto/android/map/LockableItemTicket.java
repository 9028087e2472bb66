package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;

/**
 * Locks the map on a ticket: the region is the point of the ticket's destination (its sender is
 * locked separately as a user).
 */
public class LockableItemTicket implements GLockableItem
{
    /**
     * A null ticket is accepted; getMapRegion then returns null.
     */
    public LockableItemTicket(GTicket ticket)
    {
        _ticket = ticket;
    }

    @Override
    public GCommon getItem()
    {
        return _ticket;
    }

    /**
     * Null while the ticket has no destination.
     */
    @Override
    public GMapRegion getMapRegion()
    {
        GPlace destination = (null != _ticket) ? _ticket.getDestination() : null;
        if (null == destination)
        {
            return null;
        }
        // Both corners are the destination, so the box has zero span on each axis and is built
        // anew on every call.
        return new MapRegion(destination.getLatitude(), destination.getLongitude(), destination.getLatitude(), destination.getLongitude());
    }

    private GTicket _ticket;
}
