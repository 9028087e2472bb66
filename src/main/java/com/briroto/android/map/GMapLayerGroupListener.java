package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * Briroto group layer listener.
 */
public interface GMapLayerGroupListener extends GCommon
{
    /**
     * Called when a group member has been selected.
     *
     * @param   layer   The layer that is calling this function.
     * @param   user    The group member that was selected.
     */
    public void userWasSelected(GMapLayerGroup layer, GUser user);

    /**
     * Called when a destination has been selected.
     *
     * @param   layer   The layer that is calling this function.
     * @param   user    The user whose destination was selected.
     */
    public void userDestinationWasSelected(GMapLayerGroup layer, GUser user);
}
