/*
 * Starts directions queries, each of which returns a GDirections. It keeps a default travel mode
 * and per-ticket overrides, an ETA query mode and a replaceable GRoutingConfigProvider. It also
 * switches activity recognition on and off and reports the device activity and whether the device
 * is stationary.
 */
package com.briroto.android.api;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * Routes and ETAs, travel mode and activity recognition.
 */
public interface GDirectionsManager extends GCommon
{
    /**
     * Provider-specific options go in as a GPrimitive; the returned GDirections is an event sink
     * that carries the result.
     */
    public GDirections queryDirections(GLatLng origin, GLatLng destination, int travelMode, GPrimitive providerOptions);
    public int getTravelMode();
    public void setTravelMode(int travelMode);
    /**
     * Sets the travel mode for one ticket only, separate from the manager-wide mode set by
     * setTravelMode.
     */
    public void setTravelModeForTicket(GTicket ticket, int travelMode);
    public int getEtaQueryMode();
    public void setEtaQueryMode(int mode);
    public GRoutingConfigProvider getRoutingConfigProvider();
    public void setRoutingConfigProvider(GRoutingConfigProvider provider);
    public boolean isActivityRecognitionEnabled();
    public void enableActivityRecognition(boolean enable);
    public int getDeviceActivity();
    public boolean isDeviceStationary();
}
