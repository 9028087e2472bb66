package com.briroto.android.lib;

import com.briroto.android.api.GPlace;
import com.briroto.android.core.GPersistable;

/**
 * Mutable, persistable place with address lines and an optional image.
 */
public interface GPlacePrivate extends GPlace, GPersistable
{
    void setLocation(double latitude, double longitude);
    void setName(String name);
    String getAddressLine1();
    String getAddressLine2();
    /**
     * Both address lines are set in one call.
     */
    void setAddressLines(String line1, String line2);
    GImagePrivate getImage();
    void setImage(GImagePrivate image);
}
