/*
 * Pairs a card member with one of its card tickets as two plain references; both start null and
 * neither setter checks its argument.
 */
package com.briroto.android.lib;

/**
 * A card member together with one of its card tickets.
 */
class CardMemberTicketImpl implements GCardMemberTicketPrivate
{
    public CardMemberTicketImpl()
    {
    }

    @Override public void setCardMember(GCardMemberPrivate member) { _member = member; }
    @Override public void setCardTicket(GCardTicketPrivate ticket) { _ticket = ticket; }
    public GCardMemberPrivate getCardMember() { return _member; }
    public GCardTicketPrivate getCardTicket() { return _ticket; }

    private GCardMemberPrivate _member;
    private GCardTicketPrivate _ticket;
}
