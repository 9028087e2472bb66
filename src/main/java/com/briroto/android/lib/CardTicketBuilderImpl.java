/*
 * Wraps one CardTicketImpl created with the given state; setTicket and addCardMember forward to
 * it. getCardTicket returns that same instance, so builder calls made after it is handed out still
 * change it.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicket;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GTicket;

/**
 * Puts together a card ticket from a ticket and the members it is for.
 */
class CardTicketBuilderImpl implements GCardTicketBuilder
{
    public CardTicketBuilderImpl(int state)
    {
        _cardTicket = new CardTicketImpl(state);
    }

    @Override
    public void setTicket(GTicket ticket)
    {
        // The cast needs a GTicketPrivate; any other GTicket implementation throws
        // ClassCastException.
        _cardTicket.setTicket((GTicketPrivate)ticket);
    }

    @Override
    public void addCardMember(GCardMemberDescriptor member)
    {
        _cardTicket.addCardMember(member);
    }

    @Override
    public GCardTicket getCardTicket()
    {
        return _cardTicket;
    }

    private CardTicketImpl _cardTicket;
}
