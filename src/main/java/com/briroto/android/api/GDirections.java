/*
 * Result of one directions query. It keeps the origin, destination, travel mode and request time,
 * along with the routed GTrack. As a GEventSink, it lets listeners follow its state.
 */
package com.briroto.android.api;

import com.briroto.android.core.GLatLng;

/**
 * Result of a directions query.
 */
public interface GDirections extends GEventSink
{
    public int getState();
    public GLatLng getOrigin();
    public GLatLng getDestination();
    public int getTravelMode();
    public long getRequestTime();
    public GTrack getTrack();
}
