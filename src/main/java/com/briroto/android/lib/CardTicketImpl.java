/*
 * Holds a card ticket's ids, invite code, reference, creation time and an int state, plus the
 * attached ticket object and the members it targets. The state is stored as given and never
 * interpreted here. Setting a ticket object can also fill in the ticket id. The member list starts
 * empty and never takes nulls or an element it already contains.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

/**
 * A ticket shared on (or requested from) a card, with the members it is meant for.
 */
class CardTicketImpl implements GCardTicketPrivate
{
    public CardTicketImpl(int state)
    {
        _state = state;
        // The list is created here, so getCardMembers never returns null.
        _members = new GVector<GCardMemberDescriptor>();
    }

    @Override public String getTicketId() { return _ticketId; }
    @Override public void setTicketId(String ticketId) { _ticketId = ticketId; }
    @Override public String getInviteCode() { return _inviteCode; }
    @Override public void setInviteCode(String inviteCode) { _inviteCode = inviteCode; }
    @Override public String getReference() { return _reference; }
    @Override public void setReference(String reference) { _reference = reference; }
    @Override public GTicket getTicket() { return _ticket; }
    @Override public void setCardId(String cardId) { _cardId = cardId; }
    public String getCardId() { return _cardId; }
    @Override public void setCardMemberId(String cardMemberId) { _cardMemberId = cardMemberId; }
    public String getCardMemberId() { return _cardMemberId; }
    @Override public void setCreatedTime(long createdTime) { _createdTime = createdTime; }
    public long getCreatedTime() { return _createdTime; }
    /**
     * Returns the internal vector itself, so changes made through it affect this ticket.
     */
    @Override public GArray<GCardMemberDescriptor> getCardMembers() { return _members; }
    public int getState() { return _state; }
    public void setState(int state) { _state = state; }

    /**
     * The ticket's id is taken over once it has one.
     */
    @Override
    public void setTicket(GTicketPrivate ticket)
    {
        // Example: a ticket whose id is "t9" sets _ticketId to "t9". A ticket with a null id keeps
        // any id set earlier by setTicketId, and setTicket(null) clears only the ticket reference.
        _ticket = ticket;
        if ((null != ticket) && (null != ticket.getId()))
        {
            _ticketId = ticket.getId();
        }
    }

    @Override
    public void addCardMember(GCardMemberDescriptor member)
    {
        // The duplicate check uses the descriptor's equals. CardMemberDescriptorImpl does not
        // override it, so two such objects holding the same ids are both added.
        if ((null != member) && !_members.contains(member))
        {
            _members.addElement(member);
        }
    }

    private int _state;
    private String _cardId;
    private String _cardMemberId;
    private String _inviteCode;
    private String _ticketId;
    private String _reference;
    private long _createdTime;
    private GTicketPrivate _ticket;
    private GVector<GCardMemberDescriptor> _members;
}
