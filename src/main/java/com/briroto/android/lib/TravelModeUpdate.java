package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;

/**
 * A travel mode chosen on this device, to be applied to tickets and sent to the server.
 */
class TravelModeUpdate extends TravelMode
{
    /**
     * Adds no state; only the type sets it apart from a server-sent TravelMode.
     */
    public TravelModeUpdate(int mode, GPrimitive settings)
    {
        super(mode, settings);
    }
}
