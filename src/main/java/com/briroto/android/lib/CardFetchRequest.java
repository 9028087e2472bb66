package com.briroto.android.lib;

/**
 * Fetch Card request helper.
 */
class CardFetchRequest extends BaseApiRequest
{
    /**
     * Create a card fetch request.
     *
     * @param response  Response handler for this request
     */
    public CardFetchRequest(RequestListener response, String cardId,
                            boolean members, boolean invites,
                            boolean objects)
    {
        listener = response;
        _cardId = cardId;
        _members = members;
        _invites = invites;
        _objects = objects;
    }

    /**
     * Add the request specific URL suffix to the destination.
     *
     * @param url  Destination to append URL suffix to.
     */
    @Override
    public boolean url(StringBuilder url)
    {
        url.append("cards/");
        url.append(_cardId);
        // All three flags are always sent, as "true" or "false".
        url.append("?members="); url.append(_members ? "true" : "false");
        url.append("&invites="); url.append(_invites ? "true" : "false");
        url.append("&objects="); url.append(_objects ? "true" : "false");
        return true;
    }

    /**
     * Get the HTTP method type to be used for the request.
     *
     * @return  Generic HTTP method.
     */
    @Override
    public int methodType()
    {
        // Method type 1 is used for this read-only fetch.
        return 1;
    }

    private String _cardId;
    private boolean _members;
    private boolean _invites;
    private boolean _objects;
}
