/*
 * Carries a ticket and the data rows involved in one change to it. The constructor stores both
 * references, and the getters hand them back unchanged through the public event interface, with
 * the ticket seen as a GTicket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataEvent;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;

/**
 * Data rows appended to (or cleared from) a ticket, sent with TICKET_DATA_APPENDED/CLEARED.
 */
class TicketDataEvent implements GDataEvent
{
    public TicketDataEvent(GTicketPrivate ticket, GArray<GDataRow> properties)
    {
        _ticket = ticket;
        _properties = properties;
    }

    public GTicket getTicket()
    {
        return _ticket;
    }

    @Override
    public GArray<GDataRow> getProperties()
    {
        return _properties;
    }

    private GTicketPrivate _ticket;
    private GArray<GDataRow> _properties;
}
