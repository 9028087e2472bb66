/*
 * A persistable route with a name and a path, whose locations and stops are filled in on demand.
 * getState reports how far loading has got. A failed load is reported back through onLoadFailed.
 * Data can also be supplied directly as a GeoJSON GPrimitive, and invalidateCache discards what is
 * held.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;

/**
 * A stored route with its stops, loaded on demand.
 */
public interface GDefinedRoute extends GPersistable
{
    public String getName();
    public String getPath();
    public int getState();
    public GArray<GLocation> getRoute();
    public GArray<GPlace> getPlaces();
    public void load();
    public void onLoadFailed();
    public void invalidateCache();
    public void applyGeoJSONData(GPrimitive geoJSON);
    /**
     * Copies another route into this one; unlike GTicket.clone, it takes the source as a parameter
     * and returns nothing.
     */
    public void clone(GDefinedRoute other);
}
