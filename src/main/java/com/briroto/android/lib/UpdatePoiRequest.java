package com.briroto.android.lib;

import com.briroto.android.api.GPoi;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Updates a POI: PUT users/<self id>/pois/<id> with the new fields (as AddPoiRequest); the
 * answer's response is the stored POI.
 */
class UpdatePoiRequest extends AddPoiRequest
{
    public UpdatePoiRequest(GBrirotoPrivate briroto, RequestListener listener, GPoi current, GPoi update)
    {
        // The base request is built for the current POI, whose id names the one to update. The
        // update supplies the body.
        super(briroto, listener, current);
        this.update = update;
    }

    @Override
    public int methodType()
    {
        return 3;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        // The id appended is that of the current POI, not of the update.
        super.url(url);
        url.append('/');
        url.append(poi.getId());
        return false;
    }

    @Override
    public String post()
    {
        // Only the update's fields are sent.
        return JsonSerializer.toString(encode(update));
    }

    private GPoi update;
}
