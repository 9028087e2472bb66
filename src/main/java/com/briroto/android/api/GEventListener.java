package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Receives events fired by an event sink.
 */
public interface GEventListener extends GCommon
{
    /** listener is the LISTENER_ id of the sink, events the mask of what happened, param the object concerned. */
    public void eventsOccurred(GBriroto briroto, int listener, int events, Object param);
}
