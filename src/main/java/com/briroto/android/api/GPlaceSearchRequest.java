package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * A place search: term and location to search around.
 */
public interface GPlaceSearchRequest extends GCommon
{
    public String getSearchTerm();
    public GLatLng getLocation();
}
