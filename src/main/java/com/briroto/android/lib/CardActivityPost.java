/*
 * Builds a server request that posts one activity event for a card. The constructor captures the
 * card's id, the event name and the payload; url() writes the cards/<id>/activity path with its
 * activity=true query; post() wraps the event and data in one object and serializes it to JSON as
 * the request body.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

//-------------------------------------------------------------------------------------------------
class CardActivityPost extends BaseApiRequest
{
    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public CardActivityPost(RequestListener callback, GCardPrivate card, String event, GPrimitive data)
    {
        this.listener = callback;
        // The id is read once, here, so a later change to the card's id does not change the path
        // this request uses.
        this.cardId = card.getId();
        this.event = event;
        this.data = data;
    }

    @Override
    public String post()
    {
        // Create message object
        GPrimitive post = new Primitive(2);
        // The payload primitive is nested as the value of data, so the serializer writes it out in
        // full inside the body.
        post.put(Helpers.staticString("event"), this.event);
        post.put(Helpers.staticString("data"), this.data);

        // Serialize into request string
        return JsonSerializer.toString(post);
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Build up card request
        url.append("cards/");
        url.append(this.cardId);
        url.append("/activity?activity=true");

        // Send request immediately
        return true;
    }

    @Override
    public int methodType()
    {
        return 2;
    }


    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private String cardId;
    private String event;
    private GPrimitive data;
}
