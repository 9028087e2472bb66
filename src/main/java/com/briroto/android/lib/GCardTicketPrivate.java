/*
 * Setters that fill in a card ticket with its card, member and ticket ids, invite code, creation
 * time, GTicketPrivate and reference, plus adding member descriptors.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;

public interface GCardTicketPrivate extends GCardTicket 
{
    public void setCardId(String cardId);
    public void setCardMemberId(String cardMemberId);
    public void setInviteCode(String inviteCode);
    public void setTicketId(String ticketId);
    public void setCreatedTime(long createdTime);
    public void setTicket(GTicketPrivate ticket);
    public void setReference(String reference);
    public void addCardMember(GCardMemberDescriptor cardMember);
}
