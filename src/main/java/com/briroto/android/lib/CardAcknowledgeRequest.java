package com.briroto.android.lib;

/**
 * Acknowledge Card request helper.
 */
class CardAcknowledgeRequest extends BaseApiRequest
{
    /**
     * Create a card ack request.
     *
     * @param response  Response handler for this request
     * @param card  Card to acknowledge.
     */
    public CardAcknowledgeRequest(RequestListener response, GCardPrivate card)
    {
        // The card id is copied now, so later changes to the card do not alter this request.
        listener = response;
        _cardId = card.getId();
    }

    /**
     * Add the request specific URL suffix to the destination.
     *
     * @param url  Destination to append URL suffix to.
     */
    @Override
    public boolean url(StringBuilder url)
    {
        // Resulting path is cards/<id>/state/acknowledge with no query string, hence false.
        url.append("cards/");
        url.append(_cardId);
        url.append("/state/acknowledge");
        return false;
    }

    /**
     * Get the HTTP method type to be used for the request.
     *
     * @return  Generic HTTP method.
     */
    @Override
    public int methodType()
    {
        // Method type 2, as with other requests that change server state.
        return 2;
    }

    /** Card id. */
    private String _cardId;
}
