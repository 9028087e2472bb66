/*
 * Collects the fields of a point of interest through setters. getPoi returns it for
 * GPoiManager.addPoi or updatePoi.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * Builds a point of interest.
 */
public interface GPoiBuilder extends GCommon
{
    public void setName(String name);
    public void setLabel(String label);
    public void setAddress(GAddress address);
    public void setLocation(GLatLng location);
    public void setProviderId(String providerId);
    public void setExternalId(String externalId);
    public GPoi getPoi();
}
