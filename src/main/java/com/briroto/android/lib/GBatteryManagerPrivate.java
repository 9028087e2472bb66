/*
 * Lifecycle hooks, a status refresh, a keep-awake request and per-ticket battery event logging
 * added to the public battery manager.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBatteryManager;
import com.briroto.android.api.GTicket;

/**
 * Library side of the battery manager.
 */
public interface GBatteryManagerPrivate extends GBatteryManager
{
    void start(GBrirotoPrivate briroto);
    void stop();
    void updateStatus();
    void setKeepAwake();
    /**
     * Takes the ticket the battery event is logged against.
     */
    void logBatteryEvent(GTicket ticket);
}
