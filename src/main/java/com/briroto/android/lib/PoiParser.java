/*
 * Copies fields from a server JSON object onto an existing POI through its private setters. Scalar
 * fields are set only when their key is present: a key holding null still clears the field, while
 * an absent key leaves it. Location and address are replaced as whole objects whenever their
 * sub-objects exist.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPoi;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Applies a server POI object onto a local POI. Keys absent from the JSON leave the field as it
 * was.
 */
class PoiParser
{
    public static void parsePoi(GPoi poiIn, GPrimitive json)
    {
        if ((null == poiIn) || (null == json))
        {
            return;
        }
        // Every GPoi passed in must also implement GPoiPrivate, or this cast throws
        // ClassCastException.
        GPoiPrivate poi = (GPoiPrivate)poiIn;
        // The check uses hasKey rather than testing getString for null, so a present key whose
        // value is null still calls setId with null.
        if (json.hasKey(Helpers.staticString("id")))
        {
            poi.setId(json.getString(Helpers.staticString("id")));
        }
        if (json.hasKey(Helpers.staticString("name")))
        {
            poi.setName(json.getString(Helpers.staticString("name")));
        }
        if (json.hasKey(Helpers.staticString("label")))
        {
            poi.setLabel(json.getString(Helpers.staticString("label")));
        }
        if (json.hasKey(Helpers.staticString("external_id")))
        {
            poi.setExternalId(json.getString(Helpers.staticString("external_id")));
        }
        if (json.hasKey(Helpers.staticString("provider_id")))
        {
            poi.setProviderId(json.getString(Helpers.staticString("provider_id")));
        }

        GPrimitive location = json.get(Helpers.staticString("location"));
        if (null != location)
        {
            // A lat or lng missing inside location reads as whatever getDouble gives for an absent
            // key, 0 for Primitive, so a partial location still replaces the old one.
            poi.setLocation(new LatLng2(location.getDouble(Helpers.staticString("lat")),
                location.getDouble(Helpers.staticString("lng"))));
        }

        GPrimitive address = json.get(Helpers.staticString("address"));
        if (null != address)
        {
            // Each missing address part becomes null in the new AddressImpl; the parts are not
            // merged with the previous address.
            poi.setAddress(new AddressImpl(
                address.getString(Helpers.staticString("line1")),
                address.getString(Helpers.staticString("line2")),
                address.getString(Helpers.staticString("city")),
                address.getString(Helpers.staticString("state")),
                address.getString(Helpers.staticString("zip")),
                address.getString(Helpers.staticString("country"))));
        }
    }
}
