/*
 * Internal network manager contract adding lifecycle, a push-availability update from an int
 * request count, and a per-request success report.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GNetworkManager;

public interface GNetworkManagerPrivate extends GNetworkManager
{
    void start( GBrirotoPrivate briroto );
    void stop();

    void updatePushAvailability( int requests );
    void requestCompleted( boolean success );
}
