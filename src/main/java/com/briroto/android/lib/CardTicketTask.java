package com.briroto.android.lib;

/**
 * Loads the ticket behind a card ticket (by its invite code, as InviteTicketRequest) and attaches
 * it to the card ticket.
 */
class CardTicketTask extends InviteTicketRequest
{
    public CardTicketTask(GBrirotoPrivate briroto, GCardMemberPrivate member, GCardTicketPrivate cardTicket)
    {
        // The invite code is read once here; a later change on the card ticket is not used.
        super(briroto, cardTicket.getInviteCode(), null, 0, null);
        _member = member;
        _cardTicket = cardTicket;
    }

    public void fetchTicket()
    {
        briroto.getServerPost().invokeEndpoint(this, true);
    }

    @Override
    protected boolean handleTicketRequest()
    {
        return attach(response.requestTicket.ticket);
    }

    @Override
    protected boolean handleTicketInvite()
    {
        return attach(response.inviteTicket.ticket);
    }

    private boolean attach(GTicketPrivate ticket)
    {
        // The loaded ticket gets the code it was fetched by before being attached; ticket must not
        // be null.
        ticket.setCode(inviteCode);
        _cardTicket.setTicket(ticket);
        // Both handlers report success once the ticket is attached.
        return true;
    }

    /** Member the card ticket belongs to. */
    protected GCardMemberPrivate _member;
    protected GCardTicketPrivate _cardTicket;
}
