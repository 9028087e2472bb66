/*
 * How internal code reports a directions outcome: set with ETA times and a track, fetch started,
 * failure, or no route found.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTrack;

public interface GDirectionsPrivate extends GDirections
{
    public void set(long etaTime, long originalEtaTime, GTrack track);
    public void fetchingStarted(GBriroto briroto);
    public void failed();
    public void noRouteFound();
}
