package com.briroto.android.lib;

/**
 * Fetches the user's POIs: GET users/<self id>/pois; the answer's response is the POI array.
 */
class SyncPoisRequest extends BaseRequest
{
    public SyncPoisRequest(GBrirotoPrivate briroto, RequestListener listener)
    {
        this.briroto = briroto;
        this.listener = listener;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // The self user must exist, because getSelf() is dereferenced. Self id "42" gives
        // "users/42/pois".
        url.append("users/");
        url.append(briroto.getUserManager().getSelf().getId());
        url.append("/pois");
        return false;
    }

    private GBrirotoPrivate briroto;
}
