package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Travel mode of a ticket.
 */
public interface GTravelMode extends GCommon
{
    /**
     * A long, while GDirectionsManager uses int travel modes.
     */
    public long getMode();
}
