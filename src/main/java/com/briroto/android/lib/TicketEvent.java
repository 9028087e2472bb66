/*
 * Bundles a user, a ticket and an invite into one value with no setters. The constructor keeps the
 * three references, and the getters return them as public interfaces, so callers see GUser and
 * GTicket rather than the private types.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;

/**
 * A decoded ticket with its user and the invite it was opened from.
 */
class TicketEvent implements GUserTicket
{
    public TicketEvent(GUserPrivate user, GTicketPrivate ticket, GInvite invite)
    {
        _user = user;
        _ticket = ticket;
        _invite = invite;
    }

    @Override
    public GUser getUser()
    {
        return _user;
    }

    @Override
    public GTicket getTicket()
    {
        return _ticket;
    }

    public GInvite getInvite()
    {
        return _invite;
    }

    private GUserPrivate _user;
    private GTicketPrivate _ticket;
    private GInvite _invite;
}
