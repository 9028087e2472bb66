/*
 * Shows a single image as a flat Google map marker centred on its position. Its setters for
 * visibility, opacity and icon update that marker and then pass the id on to MapAnnotation. The
 * marker arrives through setMarker with a placeholder drawable until an icon is set, and because
 * the setters dereference it, setMarker must run first.
 */
package com.briroto.android.controls.map.google;

import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.core.GCommon;
import com.briroto.android.ui.GDrawableExt;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MapAnnotationImage extends MapAnnotation
{
    public MapAnnotationImage()
    {
        super(1);
    }

    @Override
    public void setProperty(int id, boolean value)
    {
        // Visibility
        if(3 == id)
        {
            this.marker.setVisible(value);
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, float value)
    {
        switch(id)
        {
            // Opacity
            case 9:
                this.marker.setAlpha(value);
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void setProperty(int id, GCommon value)
    {
        switch(id)
        {
            // Icon
            case 7:
                if(value != null)
                {
                    BitmapDrawable drawable = ((GDrawableExt)value).getImage();
                    this.marker.setIcon(BitmapDescriptorFactory.fromBitmap(drawable.getBitmap()));
                }
                break;
        }

        super.setProperty(id, value);
    }

    @Override
    public void remove()
    {
        if(this.marker != null)
        {
            this.marker.remove();
        }
    }

    @Override
    public void setMarker(Marker marker)
    {
        // A flat marker lies on the map surface, and centre anchoring keeps the image centred on
        // the position.
        marker.setFlat(true);
        marker.setAnchor(0.5f, 0.5f);

        // Placeholder icon until property 7 supplies the real image.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.empty));

        this.marker = marker;
    }
}
