package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * Briroto conversation layer listener.
 */
public interface GMapLayerConversationListener extends GCommon
{
    /**
     * Called when a user has been selected.
     */
    public void userWasSelected(GMapLayerConversation layer, GUser user);

    /**
     * Called when a user's destination has been selected.
     */
    public void userDestinationWasSelected(GMapLayerConversation layer, GUser user);
}
