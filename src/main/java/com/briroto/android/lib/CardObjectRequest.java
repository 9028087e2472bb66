/*
 * Posts a card object's data, serialized to JSON, to the card's objects endpoint with
 * activity=true, using method code 2.
 */
package com.briroto.android.lib;

import com.briroto.android.lib.json.JsonSerializer;

class CardObjectRequest extends BaseRequest
{
    private GCardPrivate card;
    private GCardObjectPrivate cardObject;

    public CardObjectRequest(RequestListener listener, GCardPrivate card, GCardObjectPrivate cardObject)
    {
        this.listener = listener;
        this.card = card;
        this.cardObject = cardObject;
    }

    @Override
    public String post()
    {
        // Serialize the card object data
        return JsonSerializer.toString(cardObject.getData());
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Setup the Url
        url.append("cards/");
        // The card's id is read each time the URL is built, not at construction.
        url.append(card.getId());
        url.append("/objects?activity=true");

        return true;
    }

    @Override
    public int methodType() {
        return 2;
    }
}
