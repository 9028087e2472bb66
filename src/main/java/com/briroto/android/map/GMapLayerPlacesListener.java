package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GCommon;

/**
 * Map layer listener for places.
 */
public interface GMapLayerPlacesListener extends GCommon
{
    /**
     * Called when a place on the map has been selected.
     *
     * @param   layer   Places layer calling this function.
     * @param   place   Place that was selected.
     */
    public void placeWasSelected(GMapLayerPlaces layer, GPlace place);

    /**
     * Called when the dropped pin on the map changes.
     *
     * @param   layer   Places layer calling this function.
     * @param   place   Dropped pin place.
     */
    public void pinWasDropped(GMapLayerPlaces layer, GPlace place);
}
