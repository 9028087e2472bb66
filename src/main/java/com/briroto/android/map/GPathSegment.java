package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;

/**
 * A run of trail locations drawn with one segment type (1 gap, 2 accurate, 3 inaccurate).
 */
public interface GPathSegment extends GCommon
{
    /**
     * The locations drawn as this segment; getTime is the time of the last of them.
     */
    GVector<GLocation> getLocations();

    int getSegmentType();

    /**
     * Time of the segment's last location.
     */
    long getTime();
}
