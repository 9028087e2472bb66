package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

/**
 * Builds trail segments from a stream of locations.
 */
public interface GPathSegmentListBuilder extends GCommon
{
    /**
     * Appends locations and returns the segments created by them.
     */
    GList<GPathSegment> appendLocations(GList<GLocation> locations);

    /**
     * Drops the oldest segments that end more than trailAge ms before the newest one and returns
     * them.
     */
    GList<GPathSegment> cullSegments(long trailAge);

    /**
     * Segments still held; cullSegments(60000) with the newest segment ending at 100000 ms drops
     * those ending before 40000 ms.
     */
    GList<GPathSegment> getSegments();

    void removeAllLocations();
}
