package com.briroto.android.map;

import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * GTicketLookup picks the ticket a layer shows for a GUser.
 */
public interface GTicketLookup extends GCommon
{
    /**
     * Returns the ticket to use for the given user, or null if none.
     */
    GTicket getCorrectTicketForUser(GUser user);
}
