package com.briroto.android.controls.map.google;

import android.content.Context;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * System interface for interacting with a map annotation.<br>
 */
public class MapAnnotation implements GMapAnnotation
{
    /**
     * Must be set before setValid is called, which dereferences it without a null check.
     */
    protected Marker marker;
    /**
     * Starts true, matching a marker that addAnnotation has made visible.
     */
    protected boolean valid = true;
    protected GLatLng position;
    protected int type;
    protected Context context;

    @Override
    public void setProperty(int key, boolean value) {}

    @Override
    public void setProperty(int key, String value) {}

    @Override
    public void setProperty(int key, long value) {}

    @Override
    public void setProperty(int key, double value) {}

    @Override
    public void setProperty(int key, float value) {}

    @Override
    public void setProperty(int key, GCommon value) {}

    @Override
    public void setPosition(GLatLng position)
    {
        this.position = position;

        if (marker != null) {
            // The marker moves only if one has been attached; the position is always stored.
            marker.setPosition(new LatLng(position.getLatitude(), position.getLongitude()));
        }
    }

    @Override
    public GLatLng getPosition()
    {
        return position;
    }

    @Override
    public void setValid(boolean valid)
    {
        // Only update if information has changed
        if (valid != this.valid) {
            this.valid = valid;

            // Update state
            marker.setVisible(valid);
        }
    }

    @Override
    public boolean isValid()
    {
        return valid;
    }

    @Override
    public int getAnnotationType()
    {
        return type;
    }

    /**
     * Set the annotation's context.<br>
     * @param context The context which owns this annotation.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns the marker which represents the actual visual component of the provider API.<br>
     * @return The provider-specific marker object.
     */
    public Marker getMarker() {
        return marker;
    }

    /**
     * Sets the provider-specific annotation which represents the UI on the map.<br>
     * @param marker The API-specific annotation object which should be drawn.
     */
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Checks if the supplied API object is the current annotation's marker.<br>
     * @param marker The API-specific marker to compare.
     * @return true if the marker is owned by this annotation, or false if not.
     */
    public boolean isMarkerOwner(Marker marker) {
        // Throws if the marker argument is null, because it is the receiver of equals.
        return (marker.equals(this.marker));
    }

    public MapAnnotation() {
        type = 0;
    }

    public MapAnnotation(int type) {
        this.type = type;
    }

    /**
     * Removes this annotation's markers. The base implementation does nothing.<br>
     */
    public void remove() {}
}
