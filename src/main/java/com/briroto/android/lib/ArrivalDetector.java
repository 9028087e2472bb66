package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Watches ticket destinations and reports arrival at them to its listener.
 */
interface ArrivalDetector extends GCommon
{
    /**
     * Arrivals are reported through the listener set here.
     */
    void setListener(ArrivalListener listener);
    void configure(GPrimitive config);
    void start(GBriroto briroto);
    void stop();
    /**
     * Tracking is per ticket: one call adds or removes one destination.
     */
    void startTracking(GTicket ticket);
    void stopTracking(GTicket ticket);
    void stopAll();
}
