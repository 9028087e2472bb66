package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * GMapLockableLayerListener is the map lockable layer listener.
 */
public interface GMapLockableLayerListener extends GCommon
{
    /**
     * Indicates that the current map lock has been broken.
     *
     * @param   layer   Layer whose lock was broken
     */
    public void lockWasBroken(GMapLockableLayer layer);
}
