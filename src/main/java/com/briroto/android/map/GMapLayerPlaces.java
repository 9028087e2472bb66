package com.briroto.android.map;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;

/**
 * Briroto places layer represents a set of places.
 */
public interface GMapLayerPlaces extends GMapLayer
{
    /**
     * Set the listener for this layer.
     *
     * @param   listener    The listener to add.
     */
    public void setMapLayerPlacesListener(GMapLayerPlacesListener listener);


    /**
     * Enables dropping a pin on the map.
     */
    public void enableDroppedPin();

    /**
     * Disables dropping a pin on the map.
     */
    public void disableDroppedPin();

    /**
     * Clears the dropped pin.
     */
    public void clearDroppedPin();

    /**
     * Returns the dropped pin place if the user has dropped the pin on the map.
     *
     * @return  The dropped pin place.
     */
    public GPlace getDroppedPinPlace();

    /**
     * Adds a place to the layer.
     *
     * @param   place       The place to add to visible layer.
     * @param   style       Primitive providing style of this place.
     */
    public void addPlace(GPlace place, GPrimitive style);

    /**
     * Adds a place to the layer.
     *
     * @param   place       The place to add to visible layer.
     */
    public void addPlace(GPlace place);

    /**
     * Removes the specified place from the layer.
     *
     * @param   place   The place to remove from the visible layer.
     */
    public void removePlace(GPlace place);

    /**
     * Set the drawable for a given state. This allows integrators
     * to set a common icon that applies to all places in this layer.
     *
     * @param   state       place state
     * @param   drawable    drawable to be used for the place icon
     */
    public void setPlacesStateDrawable(int state, GDrawable drawable);

    /**
     * Set the style for the place.
     *
     * @param   place       The place to update style on.
     * @param   style       Primitive providing style of this place.
     */
    public void setPlaceStyle(GPlace place, GPrimitive style);

    /**
     * Set the place selected on the map.
     *
     * @param   place       The place to mark as selected on the map.
     */
    public void setSelectedPlace(GPlace place);

    /**
     * Returns the place selected by the user if there is one selected.
     *
     * @return  The selected place on the map.
     */
    public GPlace getSelectedPlace();

    /**
     * Sets the flag whether the selected place should be highlighted on the map.
     *
     * @param   modal       whether the selected place should be highlighted
     */
    public void highlightSelectedPlace(boolean modal);
}
