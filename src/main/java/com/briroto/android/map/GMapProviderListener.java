package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * Events a map provider sends about the map.
 */
public interface GMapProviderListener extends GCommon
{
    /**
     * An annotation was tapped.
     */
    void annotationWasSelected(GMapAnnotation annotation);

    /**
     * The visible region changed.
     *
     * @param   byUser  whether the change was caused by the user
     */
    void mapRegionWasChanged(boolean byUser);

    /**
     * The user moved the map by hand.
     */
    void userMapMovement();

    /**
     * A location on the map was tapped.
     */
    void locationWasTapped(GLatLng location);

    /**
     * A location on the map was long-pressed.
     */
    void locationWasLongPressed(GLatLng location);
}
