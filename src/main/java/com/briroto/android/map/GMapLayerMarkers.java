package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GDrawable;

/**
 * Map layer for markers.
 */
public interface GMapLayerMarkers extends GMapLayer
{
    /**
     * Add a map marker.
     *
     * @param   place       marker to add
     * @param   drawable    drawable to use
     */
    public void addMarker(GPlace place, GDrawable drawable);

    /**
     * Removes a map marker.
     *
     * @param   place   marker to remove
     */
    public void removeMarker(GPlace place);

    /**
     * Get the currently selected map marker (if any).
     *
     * @return  selected marker
     */
    public GPlace getSelectedMarker();

    /**
     * Set the currently selected map marker.
     *
     * @param   place   marker to select
     */
    public void setSelectedMarker(GPlace place);

    /**
     * Set the new drawable for a map marker.
     *
     * @param   place       marker to update
     * @param   drawable    new drawable for this marker
     */
    public void setMarkerDrawable(GPlace place, GDrawable drawable);

    /**
     * Set the listener for this layer.
     *
     * @param   listener    The listener to add.
     */
    public void setMapLayerMarkersListener(GMapLayerMarkersListener listener);
}
