/*
 * Builds the request that stores a new POI for the self user. url puts the user's id into the
 * path, methodType returns 2, and post serializes the POI through the static encode. encode adds
 * only non-empty text fields and a location that reports hasLocation, so a POI with just a name
 * sends a one-key object.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

/**
 * Adds a POI: POST users/<self id>/pois with {"name","label","lat","lng","address",
 * "provider_id","external_id"}; the answer's response is the stored POI (with its "id").
 */
class AddPoiRequest extends BaseRequest
{
    public AddPoiRequest(GBrirotoPrivate briroto, RequestListener listener, GPoi poi)
    {
        this.briroto = briroto;
        this.listener = listener;
        this.poi = poi;
    }

    @Override
    public int methodType()
    {
        return 2;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/");
        // Needs a self user before the request is built, since its id forms the path.
        url.append(briroto.getUserManager().getSelf().getId());
        url.append("/pois");
        return false;
    }

    @Override
    public String post()
    {
        return JsonSerializer.toString(encode(poi));
    }

    /** The POI fields sent to the server; empty ones are left out. */
    static GPrimitive encode(GPoi poi)
    {
        // 2 is the object kind, the same code BaseResponseHandler uses for objects (1 for arrays).
        GPrimitive json = new Primitive(2);
        putString(json, "name", poi.getName());
        putString(json, "label", poi.getLabel());
        GLatLng location = poi.getLocation();
        // Both coordinates are sent together or not at all, so the server never gets a lone lat.
        if ((null != location) && location.hasLocation())
        {
            json.put(Helpers.staticString("lat"), location.getLatitude());
            json.put(Helpers.staticString("lng"), location.getLongitude());
        }
        GAddress address = poi.getAddress();
        if (null != address)
        {
            // The address is sent as its toString() text, not as a structured object.
            putString(json, "address", address.toString());
        }
        putString(json, "provider_id", poi.getProviderId());
        putString(json, "external_id", poi.getExternalId());
        return json;
    }

    private static void putString(GPrimitive json, String key, String value)
    {
        // Null and empty values both leave the key out, e.g. a POI whose label is "" sends no
        // "label".
        if (!Helpers.isEmpty(value))
        {
            json.put(Helpers.staticString(key), value);
        }
    }

    protected GBrirotoPrivate briroto;
    protected GPoi poi;
}
