/*
 * Plans a route through an ordered list of stops that can be added one by one or in bulk, removed
 * or moved. As a GEventSink, it fires events. getRoute returns the route as locations.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;

/**
 * Plans a route through a list of stops.
 */
public interface GRoutePlanner extends GEventSink
{
    public GArray<GPlace> getStops();
    public void addStop(GPlace place);
    public void addStops(GArray<GPlace> places);
    public void removeStop(GPlace place);
    /**
     * from and to are int positions in the stop list returned by getStops.
     */
    public void moveStop(int from, int to);
    public GArray<GLocation> getRoute();
}
