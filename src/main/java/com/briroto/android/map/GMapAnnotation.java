package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;

/**
 * GMapAnnotation represents a custom annotation on a map.
 */
public interface GMapAnnotation extends GCommon
{
    /**
     * Returns the current map annotation location.
     *
     * @return  current annotation location
     */
    GLatLng getPosition();

    /**
     * Sets the annotation position on a map.
     *
     * @param   latLng  latitude and longitude for the annotation position
     */
    void setPosition(GLatLng latLng);

    /**
     * Returns the type of this annotation.
     *
     * @return  annotation type
     */
    int getAnnotationType();

    /**
     * Sets one of the available type double properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, double value);

    /**
     * Sets one of the available type float properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, float value);

    /**
     * Sets one of the available type long properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, long value);

    /**
     * Sets one of the available type GCommon properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, GCommon value);

    /**
     * Sets one of the available type string properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, String value);

    /**
     * Sets one of the available type boolean properties for the annotation.
     *
     * @param   prop        the property to set
     * @param   value       the value of the property to set
     */
    void setProperty(int prop, boolean value);

    /**
     * Returns the map annotation valid flag.
     *
     * @return  current annotation valid flag
     */
    boolean isValid();

    /**
     * Sets the annotation valid flag.
     *
     * @param   valid   current annotation valid flag
     */
    void setValid(boolean valid);
}
