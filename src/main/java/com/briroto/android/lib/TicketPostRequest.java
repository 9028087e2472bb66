/*
 * Builds a POST that attaches a ticket to a card. The card id is read once in the constructor and
 * placed in the path. The ticket id, invite code and optional reference form the JSON body. The
 * listener goes into the inherited field, so the answer reaches the caller directly.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Shares a ticket on a card: POST cards/<card id>/ticket?activity=true with {"ticket_id",
 * "invite_code","reference"}; the answer's response is the card ticket.
 */
class TicketPostRequest extends BaseRequest
{
    public TicketPostRequest(RequestListener listener, GCardPrivate card, GCardTicketPrivate cardTicket)
    {
        this.listener = listener;
        this.cardId = card.getId();
        this.cardTicket = cardTicket;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(cardId);
        url.append("/ticket?activity=true");
        return true;
    }

    @Override
    public String post()
    {
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("ticket_id"), cardTicket.getTicketId());
        body.put(Helpers.staticString("invite_code"), cardTicket.getInviteCode());
        // An empty or null reference is left out of the body rather than sent blank.
        if (!Helpers.isEmpty(cardTicket.getReference()))
        {
            body.put(Helpers.staticString("reference"), cardTicket.getReference());
        }
        return JsonSerializer.toString(body);
    }

    private String cardId;
    private GCardTicketPrivate cardTicket;
}
