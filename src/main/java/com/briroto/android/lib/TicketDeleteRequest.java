/*
 * Builds the request that removes a card's ticket. The constructor captures the listener and the
 * card's id, and url appends the card path and query to the given builder and returns true.
 */
package com.briroto.android.lib;

/**
 * Stops sharing the ticket on a card: DELETE cards/<card id>/ticket?activity=true.
 */
class TicketDeleteRequest extends BaseRequest
{
    public TicketDeleteRequest(RequestListener listener, GCardPrivate card)
    {
        this.listener = listener;
        this.cardId = card.getId();
    }

    @Override
    public int methodType()
    {
        return 4;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(cardId);
        url.append("/ticket?activity=true");
        return true;
    }

    private String cardId;
}
