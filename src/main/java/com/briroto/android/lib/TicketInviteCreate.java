package com.briroto.android.lib;

/**
 * Invite request against an existing ticket; event codes fed to the base class decide which
 * notification each outcome raises.
 */
class TicketInviteCreate extends BaseInviteRequest
{
    private String ticketId;

    public TicketInviteCreate(GTicketPrivate ticket, GInvitePrivate invite, GBrirotoPrivate briroto)
    {
        eventSink = ticket;
        eventId = 4;
        smsEventCode = 4096;
        errorEventCode = 8192;
        failEventCode = 65536;

        this.ticket = ticket;
        this.invite = invite;
        this.briroto = briroto;

        // Take default invite text
        text = ticket.getMessage();

        // Serialize from the invite object fields
        ticketId = ticket.getId();
        // Must come after ticket and briroto are set, since loadFromInvite reads the config
        // through briroto for SMS invites.
        loadFromInvite();
    }

    @Override
    public void appendPath(StringBuilder sb)
    {
        sb.append("tickets/");
        sb.append(ticketId);
        sb.append("/create_invite");
    }

    @Override
    public void onSuccess()
    {
        // We successfully created the invite.  Pass off to the parent ticket.
        ticket.getParent().inviteCreated(ticket, invite);

        // Made a public group?
        if (7 == type && briroto.getConfig().isPublicGroupAutoWatched())
        {
            // Yes, automatically watch public groups
        	briroto.getGroupManager().viewGroup(address);
        }
    }
}
