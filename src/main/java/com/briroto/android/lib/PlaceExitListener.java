package com.briroto.android.lib;

import com.briroto.android.api.GPlace;

/**
 * Told when the device has left a watched place.
 */
interface PlaceExitListener extends PlaceSinkListener
{
    /**
     * place is the watched place the device left.
     */
    void placeExited(GPlace place);
}
