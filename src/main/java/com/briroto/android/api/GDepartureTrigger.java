package com.briroto.android.api;

import com.briroto.android.core.GPrimitive;

/**
 * A trigger that fires on leaving a place.
 */
public interface GDepartureTrigger extends GTrigger
{
    /**
     * Returns a GPlace, not a GLocation, despite the name.
     */
    public GPlace getLocation();
    public GPrimitive getConfig();
}
