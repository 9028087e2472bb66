/*
 * Internal location manager contract that is itself a listener for both location and proximity
 * updates, and exposes the providers it uses alongside lifecycle, region monitoring and profile
 * control.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GLocationManager;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;

public interface GLocationManagerPrivate extends GLocationManager, GLocationListener, GProximityListener
{

    void start( GBrirotoPrivate briroto );
    void stop();
    void setActive( boolean isActive );

    void startMonitoring( GRegion region );
    void stopMonitoring( GRegion region );

    GLocationProvider getLocationProvider();
    GProximityProvider getProximityProvider();

    void startStopLocation( boolean startStopLocationUpdates );
    void updateProfile(boolean force);

    void restartProvider();
    /**
     * Takes an int reason together with the start flag and returns a boolean decision.
     */
    boolean shouldStartLocationManager( int reason, boolean start );
}
