/*
 * Captures the card and object ids at construction and builds the path from them; methodType 4
 * selects the delete call.
 */
package com.briroto.android.lib;

/**
 * Removes an object from a card: DELETE cards/<card id>/objects/<object id>?activity=true.
 */
class RemoveCardObjectRequest extends BaseRequest
{
    public RemoveCardObjectRequest(RequestListener listener, GCardPrivate card, GCardObjectPrivate cardObject)
    {
        this.listener = listener;
        // The ids are read once here, so a later change to the card or object does not alter the
        // URL.
        this.cardId = card.getId();
        this.objectId = cardObject.getId();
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
        url.append("/objects/");
        url.append(objectId);
        url.append("?activity=true");
        return true;
    }

    private String cardId;
    private String objectId;
}
