/*
 * Holds one place search result as given to the constructor and returns it through the getters;
 * getName alone computes a value when no name was supplied.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class PlaceSearchResultImpl implements GPlaceSearchResult
{
    private String address;
    private String name;
    private String url;
    private GLatLng location;
    private GImage icon;
    private GVector<String> phoneNumberTypes;
    private GVector<String> phoneNumbers;

    public PlaceSearchResultImpl(GLatLng location, String name, String address, String url, GImage icon, GVector<String> phoneTypes, GVector<String> phoneNumbers)
    {
        // Initialize
        this.location = location;
        this.name = name;
        this.address = address;
        this.url = url;
        this.icon = icon;
        this.phoneNumberTypes = phoneTypes;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public String getAddress()
    {
        return address;
    }

    @Override
    public GImage getIcon()
    {
        return icon;
    }

    @Override
    public GLatLng getLocation()
    {
        return location;
    }

    /**
     * An empty name is replaced once by a fallback that is stored, so later calls return the same
     * string: latitude 51.5 and longitude -0.12 become "51.5, -0.12", and a missing location gives
     * "no name".
     */
    @Override
    public String getName()
    {
        // If there's no name
        if (Helpers.isEmpty(name))
        {
            // Generate a string representation of the lat/lng
            StringBuilder sb = new StringBuilder(64);

            // Are we returning a lat/lng representation of location?
            if (null == location)
            {
                // No, use a placeholder name
                sb.append("no name");
            }
            else
            {
                // Return the actual string representation of the lat/lng
                sb.append(location.getLatitude());
                sb.append(", ");
                sb.append(location.getLongitude());
            }

            // Create the name
            name = sb.toString();
        }

        return name;
    }

    /**
     * Both phone lists are returned as the same vectors passed to the constructor.
     */
    @Override
    public GArray<String> getPhoneNumberTypes()
    {
        return phoneNumberTypes;
    }

    @Override
    public GArray<String> getPhoneNumbers()
    {
        return phoneNumbers;
    }

    @Override
    public String getUrl()
    {
        return url;
    }
}
