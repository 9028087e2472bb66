package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Receives user messages that arrive for the self user while the library runs.
 */
public interface GMessageCenter extends GCommon
{
    /**
     * Takes the private briroto; stop ends what start began.
     */
    void start(GBrirotoPrivate briroto);
    void stop();
}
