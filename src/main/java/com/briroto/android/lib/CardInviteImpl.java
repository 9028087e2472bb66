/*
 * Plain holder for an invite to a card, with the sender, the receiver, the times and the
 * underlying invite. Setters and getters store and return references unchanged; no field is
 * checked or derived.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GInvite;

/**
 * An invite to join a card, with who sent it and to whom.
 */
class CardInviteImpl implements GCardInvitePrivate
{
    /**
     * All fields start null or zero until a caller fills them in.
     */
    public CardInviteImpl()
    {
    }

    @Override public String getId() { return _id; }
    @Override public void setId(String id) { _id = id; }
    /**
     * CardImpl.addInvite sets this to the card's current id before storing the invite.
     */
    @Override public void setCardId(String cardId) { _cardId = cardId; }
    public String getCardId() { return _cardId; }
    @Override public GCardMemberDescriptor getInviter() { return _inviter; }
    @Override public void setInviter(GCardMemberDescriptor inviter) { _inviter = inviter; }
    public GCardMemberDescriptor getInvitee() { return _invitee; }
    @Override public void setInvitee(GCardMemberDescriptor invitee) { _invitee = invitee; }
    @Override public long getCreatedTime() { return _createdTime; }
    @Override public void setCreatedTime(long createdTime) { _createdTime = createdTime; }
    public long getLastModifiedTime() { return _lastModifiedTime; }
    @Override public void setLastModifiedTime(long lastModifiedTime) { _lastModifiedTime = lastModifiedTime; }
    @Override public GInvite getInvite() { return _invite; }
    @Override public void setInvite(GInvite invite) { _invite = invite; }

    private String _id;
    private String _cardId;
    private GCardMemberDescriptor _inviter;
    private GCardMemberDescriptor _invitee;
    private long _createdTime;
    private long _lastModifiedTime;
    /**
     * Kept by reference, so changes to the invite object show through getInvite.
     */
    private GInvite _invite;
}
