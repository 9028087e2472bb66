/*
 * Setters that link a member ticket to its card member and card ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberTicket;

public interface GCardMemberTicketPrivate extends GCardMemberTicket 
{
    public void setCardMember(GCardMemberPrivate member);
    public void setCardTicket(GCardTicketPrivate ticket);
}
