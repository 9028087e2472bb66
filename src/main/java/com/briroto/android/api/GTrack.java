package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;

/**
 * Ordered locations of a trail or route.
 */
public interface GTrack extends GCommon
{
    public GList<GLocation> getLocations();
    /** Locations added since the last time they were posted. */
    public GList<GLocation> getNewLocations();
    /**
     * An int count, separate from the GList returned by getLocations.
     */
    public int length();
}
