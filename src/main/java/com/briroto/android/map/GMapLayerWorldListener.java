package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * Briroto world layer listener.
 */
public interface GMapLayerWorldListener extends GCommon
{
    /**
     * Called when a user has been selected.
     *
     * @param   layer   Layer on which the user was selected
     * @param   user    User who was selected
     */
    public void userWasSelected(GMapLayerWorld layer, GUser user);

    /**
     * Called when a destination has been selected.
     *
     * @param   layer   Layer on which the destination was selected
     * @param   user    User whose destination was selected
     */
    public void userDestinationWasSelected(GMapLayerWorld layer, GUser user);
}
