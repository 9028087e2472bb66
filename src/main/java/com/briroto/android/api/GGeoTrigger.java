package com.briroto.android.api;

import com.briroto.android.core.GRegion;

/**
 * A trigger that fires on entering or leaving a region.
 */
public interface GGeoTrigger extends GTrigger
{
    public GRegion getRegion();
    /**
     * An int transition, as in GEtaTrigger.getTransition.
     */
    public int getTransition();
}
