/*
 * Mutable point of interest with setters for ids, names, location and address, a merge from any
 * GPoi, and a clone.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GAddress;
import com.briroto.android.api.GPoi;
import com.briroto.android.core.GLatLng;

/**
 * Mutable side of a point of interest.
 */
public interface GPoiPrivate extends GPoi
{
    void setId(String id);
    void setName(String name);
    void setLabel(String label);
    void setLocation(GLatLng location);
    void setAddress(GAddress address);
    void setProviderId(String providerId);
    void setExternalId(String externalId);
    void merge(GPoi poi);
    /**
     * The return type is GPoiPrivate, so a clone can be edited through the setters above.
     */
    GPoiPrivate clone();
}
