/*
 * A point of interest of the user, with an id, name, label, address and location, plus the id of
 * its provider and an external id.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * A point of interest of the user.
 */
public interface GPoi extends GCommon
{
    public String getId();
    public String getName();
    public String getLabel();
    public GAddress getAddress();
    public GLatLng getLocation();
    public String getProviderId();
    public String getExternalId();
}
