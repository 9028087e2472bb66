package com.briroto.android.lib;

import com.briroto.android.core.GLatLng;

/**
 * Route tracker whose destination is that of the ticket it was made for.
 */
class TicketRouteTracker extends RouteTracker
{
    private GTicketPrivate _ticket;

    public TicketRouteTracker(GTicketPrivate ticket)
    {
        _ticket = ticket;
        // Without a travel mode on the ticket, the tracker keeps its own mode. Only the mode
        // number is carried over, never the settings.
        if (null != ticket.getTravelMode())
        {
            updateTravelMode(new TravelModeUpdate((int)ticket.getTravelMode().getMode(), null));
        }
    }

    @Override
    public GLatLng getDestination()
    {
        // Read from the ticket on every call, so a changed destination is followed.
        return _ticket.getDestination();
    }
}
