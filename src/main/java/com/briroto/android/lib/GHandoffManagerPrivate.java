package com.briroto.android.lib;

import com.briroto.android.api.GHandoffManager;

/**
 * Library side of the handoff manager.
 */
public interface GHandoffManagerPrivate extends GHandoffManager
{
    /**
     * Takes the private briroto; setActive is separate from start and stop.
     */
    void start(GBrirotoPrivate briroto);
    void stop();
    void setActive(boolean active);
}
