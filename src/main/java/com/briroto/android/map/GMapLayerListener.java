package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Listener a map layer reports to (the map manager).
 */
public interface GMapLayerListener extends GCommon
{
    /**
     * The layer's follow region has changed and the camera should be refitted.
     */
    void activeRegionChanged();

    /**
     * Asks the view to show an alternate view (1 map, 2 web page given by the data).
     */
    void showView(int altViewType, GPrimitive data);
}
