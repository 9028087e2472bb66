/*
 * A named location: a GLatLng that is also GComparable, adding only a name.
 */
package com.briroto.android.api;

import com.briroto.android.core.GComparable;
import com.briroto.android.core.GLatLng;

/**
 * A named point.
 */
public interface GPlace extends GLatLng, GComparable
{
    public String getName();
}
