/*
 * Image annotation that centers its single marker on the position, toggles that marker through
 * property 3, ignores the other properties and removes the marker on remove.
 */
package com.briroto.android.briroto.partners.bosch.map;

import com.bosch.myspin.serversdk.maps.MySpinMarker;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.ui.GDrawableExt;

public class MapAnnotationImage extends MapAnnotation {

    public MapAnnotationImage()
    {
        super(1);
    }

    @Override
    public void setMarker(MySpinMarker marker)
    {
        // Anchor (0.5, 0.5) centers the icon on the position, unlike the bottom-anchored
        // destination pin.
        marker.setAnchor(0.5f, 0.5f);
        this.marker = marker;
    }

    @Override
    public void setProperty(int property, boolean value) {

        // Marker visibility
        if (3 == property) {
            // Needs the marker from setMarker, which createAnnotation always provides.
            this.marker.setVisible(value);
        }

        super.setProperty(property, value);
    }

    @Override
    public void setProperty(int property, float value) {
        super.setProperty(property, value);
    }

    @Override
    public void setProperty(int property, GCommon value) {

        // Icon of the marker
        if (7 == property && value != null) {
            ((GDrawableExt) (GDrawable) value).getImage();
        }

        super.setProperty(property, value);
    }

    @Override
    public void remove() {

        // Remove the marker from the map
        if (marker != null) {
            marker.remove();
        }
    }
}
