package com.briroto.android.map;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * GMapLayer is a set of map components.
 */
public interface GMapLayer extends GCommon
{
    /**
     * Start displaying this layer.
     *
     * @param   briroto     Reference to the Briroto library
     * @param   provider    The map provider for this layer.
     */
    public void start(GBriroto briroto, GMapProvider provider);

    /**
     * Stop displaying this layer
     */
    public void stop();

    /**
     * Set the listener used to respond to events on this layer.
     *
     * @param   listener    The listener to add.
     */
    public void setLayerListener(GMapLayerListener listener);

    /**
     * Called when a map marker has been selected.
     *
     * @param   item    The map marker that was selected.
     */
    public void annotationWasSelected(GMapAnnotation item);

    /**
     * Called when a location on the map has been tapped.
     *
     * @param   location    Location that was tapped.
     */
    public void locationWasTapped(GLatLng location);

    /**
     * Called when a location on the map has been long-pressed.
     *
     * @param   location    Location that was long-pressed.
     */
    public void locationWasLongPressed(GLatLng location);

    /**
     * Hook for map drivers. Called when the map region has changed.
     *
     * @param   byUser  whether the change was caused by the user
     */
    void mapRegionWasChanged(boolean byUser);

    /**
     * Hook for map drivers. Called when the user moves the map.
     */
    void userMapMovement();

    /**
     * Change following mode for the layer.
     *
     * @param   mode    The following mode to set.
     */
    void setFollowingMode(int mode);

    /**
     * Retrieve the current following mode for the layer.
     *
     * @return  The current overall following mode.
     */
    int getFollowingMode();

    /**
     * Returns the map region that should be followed.
     *
     * @return  The following region for this layer.
     */
    GMapRegion getFollowRegion();

    /**
     * The current overall configuration for this layer.
     *
     * @param   config    New layer configuration.
     */
    void setConfiguration(GPrimitive config);
}
