/*
 * Private side of the triggers manager, keeping two separate trigger sets, local and remote, each
 * with its own add, remove and read method, plus lifecycle and event sink support.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.GTriggersManager;
import com.briroto.android.core.GArray;

/**
 * Library side of the triggers manager.
 */
public interface GTriggersManagerPrivate extends GTriggersManager, GEventSink
{
    void start(GBrirotoPrivate briroto);
    void stop();
    /**
     * Local and remote triggers never share a method, so each set is changed only through its own
     * pair.
     */
    void addLocalTrigger(GTrigger trigger);
    void removeLocalTrigger(GTrigger trigger);
    GArray<GTrigger> getLocalTriggers();
    void addRemoteTrigger(GTrigger trigger);
    void removeRemoteTrigger(GTrigger trigger);
    GArray<GTrigger> getRemoteTriggers();
}
