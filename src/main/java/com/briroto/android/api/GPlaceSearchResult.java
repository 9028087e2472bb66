/*
 * A place found by a search, with a name, address, location, url and icon image. Phone numbers and
 * their types come as two separate GArrays of strings.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * A place found by a search.
 */
public interface GPlaceSearchResult extends GCommon
{
    public String getName();
    public String getAddress();
    public GLatLng getLocation();
    public String getUrl();
    public GImage getIcon();
    public GArray<String> getPhoneNumbers();
    public GArray<String> getPhoneNumberTypes();
}
