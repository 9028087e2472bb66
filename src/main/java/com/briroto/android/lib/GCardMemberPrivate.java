/*
 * Combines the public member with the descriptor setters and adds a lifecycle, invite and time
 * setters, inviter, request and ticket links, and a deleting flag.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardMemberDescriptor;

public interface GCardMemberPrivate extends GCardMember, GCardMemberDescriptorPrivate 
{
    public void start(GBrirotoPrivate briroto);
    public void stop();
    public void setInviteId(String inviteCode);
    public void setCreatedTime(long createdTime);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setInviter(GCardMemberDescriptor inviter);
    public void setRequest(GCardTicketPrivate ticket);
    public void setTicket(GCardTicketPrivate ticket);
    public void setDeleting(boolean value);
    public boolean isDeleting();
}
