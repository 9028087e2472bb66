package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * This class is used to run a "complete ticket" request.
 */
class TicketCompleteRequest extends TicketRequestBase
{
    /**
     * Constructor sets up the request to complete the specified ticket/invite.
     *
     * @param briroto parent BrirotoImpl instance.
     * @param ticket ticket/invite to complete.
     * @param properties additional properties to post to the ticket.
     */
    public TicketCompleteRequest(GBrirotoPrivate briroto, GTicketPrivate ticket, GPrimitive properties)
    {
        super(briroto, ticket.getId(), properties);

        _ticket = ticket;
    }

    /**
     * Do any post-fetch processing such as starting any additional
     * HTTP requests or dispatching the response to interested parties.
     */
    @Override
    public boolean process()
    {
        // The base class handles dispatching the response; this override only adds the completed
        // flag.
        boolean result = super.process();

        // The ticket is marked completed only when the server answered "ok".
        if (_response.result.equals("ok"))
        {
            // Mark this ticket as completed.
            _ticket.setCompleted();
        }

        return true;
    }

    /**
     * Completing a ticket is never added to the endpoint.
     *
     * @param endpoint  Server endpoint that this request is sending to.
     * @return  Always 0.
     */
    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // Returning 0 keeps this request from being added to the endpoint.
        return 0;
    }

    /** Ticket that is being completed. */
    protected GTicketPrivate _ticket;
}
