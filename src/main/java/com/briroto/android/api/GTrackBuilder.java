/*
 * Adds locations one at a time and returns the resulting GTrack.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * Builds a track from locations.
 */
public interface GTrackBuilder extends GCommon
{
    public void addLocation(GLocation location);
    public GTrack getTrack();
}
