package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * A latitude/longitude box given by its south-west and north-east corners.
 */
public interface GMapRegion extends GCommon
{
    /**
     * South-west corner, with the smaller latitude and longitude.
     */
    GLatLng getBottomLeft();

    /**
     * North-east corner; after capToMinimumSpan(0.005), a single point at latitude 10 spans 9.9975
     * to 10.0025.
     */
    GLatLng getTopRight();

    /**
     * Widens each axis shorter than span (in degrees) to span around its midpoint.
     */
    void capToMinimumSpan(double span);

    /**
     * Whether the point lies in the box (edges included).
     */
    boolean containsLatLng(GLatLng coord);

    /**
     * Whether the two boxes overlap.
     */
    boolean intersectsRegion(GMapRegion region);
}
