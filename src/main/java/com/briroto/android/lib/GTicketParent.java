package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;

/**
 * Owner of a set of tickets (a user, or the history manager); tickets report changes to it.
 */
public interface GTicketParent
{
    /**
     * Both invite calls carry the ticket, so one parent can serve many tickets.
     */
    void inviteCreated(GTicket ticket, GInvite invite);
    void inviteRemoved(GTicket ticket, GInvite invite);
    /**
     * A ticket's state or times changed, so the owner's ordering (and active ticket) may change.
     */
    void orderChanged();
    /**
     * Lets a ticket look up a sibling of the same parent by invite code.
     */
    GTicket findTicketByInviteCode(String inviteCode);
    boolean isSomeoneWatching();
    /**
     * Whether the invite may be sent from here.
     */
    boolean canSend(GInvite invite);
    /**
     * A long time stamp.
     */
    long getLastViewTime();
}
