/*
 * Wraps one HERE MapMarker as a Briroto annotation and keeps its position, validity and
 * info-bubble state next to it. The owning map view calls addToMap and removeFromMap with its Map,
 * and it uses isMarkerOwner to trace a selected marker back to this annotation.
 */
package com.briroto.android.controls.map.here;

import android.content.Context;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLatLng;
import com.briroto.android.map.GMapAnnotation;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;

public class MapAnnotation implements GMapAnnotation
{
    protected int type;

    public int getAnnotationType()
    {
        return type;
    }

    public void setAnnotationType(int type)
    {
        this.type = type;
    }

    /**
     * Creates no marker, so the marker-guarded steps in setPosition and the float setProperty are
     * skipped.
     */
    public MapAnnotation()
    {
        type = 0;
    }

    /**
     * Each typed annotation gets its own marker at z-index 2.
     */
    public MapAnnotation(int type)
    {
        this.type = type;
        marker = new MapMarker();
        marker.setZIndex(2);
    }

    public void setPosition(GLatLng position)
    {
        this.position = position;
        if (marker != null)
        {
            marker.setCoordinate(new GeoCoordinate(position.getLatitude(), position.getLongitude()));
        }
    }

    public GLatLng getPosition()
    {
        return position;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        // The marker is touched only when validity actually changes.
        if (valid != this.valid)
        {
            this.valid = valid;
            marker.setVisible(valid);
        }
    }

    public void setProperty(int option, long value) {}

    public void setProperty(int option, double value) {}

    public void setProperty(int option, String value) {}

    public void setProperty(int option, float value)
    {
        // Option 9 sets the marker transparency, and other float options are ignored.
        if (9 == option)
        {
            if (marker != null)
            {
                marker.setTransparency(value);
            }
        }
    }

    public void setProperty(int option, GCommon value) {}

    public void setProperty(int option, boolean value)
    {
        // Option 3 sets marker visibility directly, apart from the valid flag; option 11 records
        // the info-bubble state and applies it.
        if (3 == option)
        {
            marker.setVisible(value);
        }
        else if (11 == option)
        {
            infoBubbleVisible = value;
            if (value)
            {
                marker.showInfoBubble();
            }
            else
            {
                marker.hideInfoBubble();
            }
        }
    }

    public MapMarker getMarker()
    {
        return marker;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    public void addToMap(Map map)
    {
        map.addMapObject(marker);
    }

    public void removeFromMap(Map map)
    {
        map.removeMapObject(marker);
    }

    public boolean isMarkerOwner(MapMarker marker)
    {
        // Calls equals on the given marker, so the argument must not be null.
        return marker.equals(this.marker);
    }

    protected Context context;
    protected boolean valid = true;
    protected boolean infoBubbleVisible = false;
    protected GLatLng position;
    protected MapMarker marker;
}
