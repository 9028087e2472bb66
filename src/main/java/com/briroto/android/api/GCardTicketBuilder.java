package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Builds the card ticket of a share or request.
 */
public interface GCardTicketBuilder extends GCommon
{
    /**
     * One ticket per card ticket; members are added one at a time through addCardMember.
     */
    public void setTicket(GTicket ticket);
    public void addCardMember(GCardMemberDescriptor member);
    public GCardTicket getCardTicket();
}
