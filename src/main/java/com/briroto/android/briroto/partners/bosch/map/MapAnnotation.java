/*
 * Base Briroto annotation backed by one MySpin marker: it keeps the position, validity and type,
 * mirrors position and validity onto the marker, and ignores every property setter. The view
 * creates the marker and hands it over through setMarker, and subclasses override setMarker,
 * remove and the property setters to add anchors, bubbles and cleanup.
 */
package com.briroto.android.briroto.partners.bosch.map;

import android.content.Context;

import com.bosch.myspin.serversdk.maps.MySpinLatLng;
import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;

public class MapAnnotation implements GMapAnnotation
{

    /**
     * Starts true; setValid touches the marker only when the value actually changes, and then
     * needs the marker already set.
     */
    protected boolean valid;
    protected GLatLng position;
    protected MySpinMarker marker;
    protected Context context;
    protected int annotationType;

    public MapAnnotation()
    {
        valid = true;
        annotationType = 0;
    }

    public MapAnnotation(int annotationType)
    {
        valid = true;
        this.annotationType = annotationType;
    }

    @Override
    public void setValid(boolean valid) {
        if (valid != this.valid) {
            this.valid = valid;
            this.marker.setVisible(valid);
        }
    }

    @Override
    public boolean isValid() {
        return this.valid;
    }

    @Override
    public GLatLng getPosition() {
        return this.position;
    }

    /**
     * The position is stored even with no marker, but a marker attached later through setMarker is
     * not moved to it.
     */
    @Override
    public void setPosition(GLatLng pos) {
        this.position = pos;
        if (this.marker != null)
        {
            this.marker.setPosition(new MySpinLatLng(pos.getLatitude(), pos.getLongitude()));
        }
    }

    @Override
    public void setProperty(int property, boolean value) {

    }

    @Override
    public void setProperty(int property, long value) {

    }

    @Override
    public void setProperty(int property, double value) {

    }

    @Override
    public void setProperty(int property, float value) {

    }

    @Override
    public void setProperty(int property, GCommon value) {

    }

    @Override
    public void setProperty(int property, String value) {

    }

    @Override
    public int getAnnotationType() {
        return annotationType;
    }

    public void setMarker(MySpinMarker marker) {
        this.marker = marker;
    }

    public MySpinMarker getMarker() {
        return marker;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Empty here; the image and destination subclasses override it to remove their markers from
     * the map.
     */
    public void remove() {

    }

    /**
     * Matches with equals on the clicked marker; onMarkerClick uses it to map a click back to its
     * annotation.
     */
    public boolean isMarkerOwner(MySpinMarker marker) {
        return marker.equals(this.marker);
    }
}
