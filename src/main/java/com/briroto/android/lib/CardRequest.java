/*
 * Requests a card by id at cards/<id>/request?activity=true, using method code 4 and no body.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCard;

class CardRequest extends BaseRequest
{
    private String cardId;

    public CardRequest(RequestListener listener, GCard card)
    {
        this.listener = listener;
        // The id is taken once, at construction.
        cardId = card.getId();
    }

    @Override
    public boolean url(StringBuilder sb)
    {
        // Append the request string
        sb.append("cards/");
        sb.append(cardId);
        sb.append("/request?activity=true");

        return true;
    }

    @Override
    public int methodType() {
        return 4;
    }
}
