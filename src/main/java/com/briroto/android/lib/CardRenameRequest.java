/*
 * Request that renames a card on the server. The card id is read once in the constructor and the
 * new name is sent as a one-key JSON body. The listener goes into the inherited listener field.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Renames a card: PUT cards/<card id>?activity=true with {"name"}.
 */
class CardRenameRequest extends BaseApiRequest
{
    public CardRenameRequest(RequestListener listener, GCardPrivate card, String name)
    {
        this.listener = listener;
        // Only the id is kept, so later changes to the card object do not alter the URL.
        this.cardId = card.getId();
        this.name = name;
    }

    @Override
    public int methodType()
    {
        return 3;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(cardId);
        url.append("?activity=true");
        return true;
    }

    @Override
    public String post()
    {
        // The body is rebuilt and serialized with JsonSerializer on each call to post.
        GPrimitive body = new Primitive(2);
        body.put(Helpers.staticString("name"), name);
        return JsonSerializer.toString(body);
    }

    private String cardId;
    private String name;
}
