/*
 * Setters that fill in a card invite: its card and invite ids, inviter and invitee as member
 * descriptors, creation and modification times, and the GInvite.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GInvite;

public interface GCardInvitePrivate extends GCardInvite 
{
    public void setCardId(String cardId);
    public void setId(String id);
    public void setInviter(GCardMemberDescriptor inviter);
    public void setInvitee(GCardMemberDescriptor invitee);
    public void setCreatedTime(long createdTime);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setInvite(GInvite invite);
}
