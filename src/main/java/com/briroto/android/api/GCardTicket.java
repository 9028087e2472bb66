package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A ticket shared or requested within a card.
 */
public interface GCardTicket extends GCommon
{
    /**
     * A card ticket carries both the ticket id and the invite code, so it can be matched by either
     * string.
     */
    public String getTicketId();
    public String getInviteCode();
    public String getReference();
    public GTicket getTicket();
    public GArray<GCardMemberDescriptor> getCardMembers();
}
