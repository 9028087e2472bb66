/*
 * Holds a name, a number and a monthly rank for a frequently used phone number, and can turn it
 * into a ticket.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GTicket;

/**
 * A frequently called number with its use rank.
 */
class PhoneFavoriteImpl implements GPhoneFavorite
{
    public PhoneFavoriteImpl(String name, String number, int monthlyUseRank)
    {
        _name = name;
        _number = number;
        _rank = monthlyUseRank;
    }

    @Override public String getName() { return _name; }
    @Override public String getNumber() { return _number; }
    @Override public int getMonthlyUseRank() { return _rank; }

    @Override
    public GTicket toTicket()
    {
        // The new ticket gets the favorite's name and one invite of kind 3 carrying that name and
        // the number.
        TicketImpl ticket = new TicketImpl(false);
        ticket.setName(_name);
        ticket.addInviteCore(new InviteImpl(3, null, _name, _number));
        return ticket;
    }

    private String _name;
    private String _number;
    private int _rank;
}
