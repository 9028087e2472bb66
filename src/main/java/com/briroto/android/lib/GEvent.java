package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * A prepared event that is delivered to its listener later.
 */
public interface GEvent extends GCommon
{
    /**
     * Needs the briroto at send time; the event is prepared first and sent later.
     */
    void send(GBriroto briroto);
}
