package com.briroto.android.lib;

/**
 * Loads the ticket behind a card member's ticket request and attaches it to the request.
 */
class RequestCardTicketTask extends CardTicketTask
{
    public RequestCardTicketTask(GBrirotoPrivate briroto, GCardMemberPrivate member, GCardTicketPrivate request)
    {
        super(briroto, member, request);
    }

    /**
     * Exposes the inherited fetchTicket(). All of the work is in CardTicketTask.
     */
    public void fetchRequestTicket()
    {
        fetchTicket();
    }
}
