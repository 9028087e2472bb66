package com.briroto.android.map;

import com.briroto.android.api.GTrack;
import com.briroto.android.core.GCommon;

/**
 * GMapPath is a line drawn on a map: a trail segment (type 1) or a route track (type 2).
 * Property ids: 3 visible, 8 colour, 15/18 width, 19 z-index.
 */
public interface GMapPath extends GCommon
{
    /**
     * Returns the type the path was created with.
     */
    int getPathType();

    /**
     * Feeds a trail path (type 1); route paths (type 2) take setTrack instead.
     */
    void setSegment(GPathSegment segment);

    void setTrack(GTrack track);

    void setProperty(int prop, boolean value);

    void setProperty(int prop, String value);

    void setProperty(int prop, long value);

    void setProperty(int prop, double value);

    void setProperty(int prop, float value);

    void setProperty(int prop, GCommon value);
}
