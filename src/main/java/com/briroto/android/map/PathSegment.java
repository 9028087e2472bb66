/*
 * Holds one stretch of a location trail as a vector of locations and an integer type, both fixed
 * at construction.
 */
package com.briroto.android.map;

import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;

public class PathSegment implements GPathSegment
{
    public PathSegment(GVector<GLocation> locations, int segmentType)
    {
        _locations      = locations;
        _segmentType    = segmentType;
    }

    @Override
    public GVector<GLocation> getLocations()
    {
        return _locations;
    }

    @Override
    public int getSegmentType()
    {
        return _segmentType;
    }

    @Override
    public long getTime()
    {
        // The segment's time is the time of its last location, so the vector must hold at least
        // one location.
        return _locations.at(_locations.length() - 1).getTime();
    }


    private GVector<GLocation>  _locations;
    private int                 _segmentType;
}
