// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Location.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A coordinate with the address found there.
 */
public class Location {
    private final GeoCoordinate coordinate;
    private final Address address;

    public Location(GeoCoordinate coordinate, Address address) {
        this.coordinate = coordinate;
        this.address = address;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public Address getAddress() {
        return address;
    }
}
