package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * GMapLayerApp listener interface.
 */
public interface GMapLayerAppListener extends GCommon
{
    /**
     * Called when a user has been selected
     *
     * @param   layer   Layer that is calling this function
     * @param   user    User that was selected
     */
    public void userWasSelected(GMapLayerApp layer, GUser user);

    /**
     * Called when a destination has been selected
     *
     * @param   layer   Layer that is calling this function
     * @param   user    User whose destination was selected
     */
    public void userDestinationWasSelected(GMapLayerApp layer, GUser user);

    /**
     * Called when a location on the map has been tapped.
     *
     * @param   location    Location that was tapped.
     */
    public void locationWasTapped(GLatLng location);

    /**
     * Called when a location on the map has been long-pressed.
     *
     * @param   location    Location that was long-pressed.
     */
    public void locationWasLongPressed(GLatLng location);

    /**
     * Called when an active lock of the layer has been broken.
     *
     * @param   layer   Layer that is calling this function
     */
    public void appLayerLockWasBroken(GMapLayerApp layer);
}
