package com.briroto.android.map;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GCommon;

/**
 * GMapLayerCard listener interface.
 */
public interface GMapLayerCardListener extends GCommon
{
    /**
     * Triggered when a member has been selected.
     *
     * @param   layer   Layer that is calling this function
     * @param   member  Member that was selected
     */
    public void memberWasSelected(GMapLayerCard layer, GCardMember member);

    /**
     * Triggered when a member's destination has been selected.
     *
     * @param   layer   Layer that is calling this function
     * @param   member  Member whose destination was selected
     */
    public void memberDestinationWasSelected(GMapLayerCard layer, GCardMember member);

    /**
     * Triggered when an active lock of the layer has been broken.
     *
     * @param   layer   Layer that is calling this function
     */
    public void cardLayerLockWasBroken(GMapLayerCard layer);
}
