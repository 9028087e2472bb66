package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * GLockableItem holds the information that is needed to keep track of the currently
 * locked parts of the map.
 */
public interface GLockableItem extends GCommon
{
    /**
     * Returns the locked item.
     *
     * @return GCommon  locked item
     */
    GCommon getItem();

    /**
     * Returns the current region of the map for the locked item.
     *
     * @return  GMapRegion  current region for the locked item
     */
    GMapRegion getMapRegion();
}
