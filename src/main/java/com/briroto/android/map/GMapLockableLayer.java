package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * GMapLockableLayer represents a map layer whose items can be locked on the map.
 */
public interface GMapLockableLayer extends GCommon
{
    /**
     * Set a custom listener interface for the layer.
     *
     * @param   listener    layer listener to use
     */
    public void setMapLockableLayerListener(GMapLockableLayerListener listener);

    /**
     * Locks the items of this layer on the map.
     * GMapLockableLayerListener.lockWasBroken is used to notify the integrator that the map lock has been broken.
     */
    public void lockItems();

    /**
     * Removes the locked items from the layer.
     */
    public void unlockItems();
}
