package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.core.GLatLng;

public class PoiBuilder implements GPoiBuilder
{
    /**
     * Initializes a builder, starting from a copy of the given POI or from an empty one.
     * @param source The POI to copy, or null to start empty.
     */
    public PoiBuilder(GPoi source)
    {
        if (source == null)
        {
            poi = new PoiImpl();
        }
        else
        {
            // The builder works on a clone, so the source POI is not changed by the setters.
            poi = ((GPoiPrivate)source).clone();
        }
    }

    public void setLabel(String label)
    {
        poi.setLabel(label);
    }

    public void setName(String name)
    {
        poi.setName(name);
    }

    public void setAddress(GAddress address)
    {
        poi.setAddress(address);
    }

    public void setLocation(GLatLng location)
    {
        poi.setLocation(location);
    }

    public void setProviderId(String providerId)
    {
        poi.setProviderId(providerId);
    }

    public void setExternalId(String externalId)
    {
        poi.setExternalId(externalId);
    }

    public GPoi getPoi()
    {
        GPoi result = null;

        // Returns null until the label, name and location have all been set. When it succeeds, it
        // returns the builder's own instance, so later setter calls change it.
        if (poi.getLabel() != null && poi.getName() != null && poi.getLocation() != null)
        {
            result = poi;
        }

        return result;
    }

    private GPoiPrivate poi;
}
