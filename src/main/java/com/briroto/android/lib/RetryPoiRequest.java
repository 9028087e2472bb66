package com.briroto.android.lib;

import com.briroto.android.api.GPoi;
import com.briroto.android.hal.Helpers;

/**
 * Sends a POI again after a failed add or update: POST users/<self id>/pois when it has no id yet,
 * else PUT users/<self id>/pois/<id>, with the POI's fields.
 */
class RetryPoiRequest extends AddPoiRequest
{
    public RetryPoiRequest(GBrirotoPrivate briroto, RequestListener listener, GPoi poi)
    {
        super(briroto, listener, poi);
    }

    @Override
    public int methodType()
    {
        // The id decides the method: empty or null means add (POST), otherwise update (PUT) of
        // that id.
        return Helpers.isEmpty(poi.getId()) ? 2 : 3;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // Builds on the parent's pois url and appends the id only in the update case, matching
        // methodType().
        super.url(url);
        if (!Helpers.isEmpty(poi.getId()))
        {
            url.append('/');
            url.append(poi.getId());
        }
        return false;
    }
}
