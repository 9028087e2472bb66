package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;

/**
 * Map layer marker listener interface.
 */
public interface GMapLayerMarkersListener extends GCommon
{
    /**
     * Triggered when one of the markers has been tapped.
     *
     * @param   layer   Layer that is calling this function
     * @param   place   Marker that was tapped
     */
    public void markerWasTapped(GMapLayerMarkers layer, GPlace place);
}
