package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Listener on the view side of a map manager (the map control).
 */
public interface GMapManagerViewListener extends GCommon
{
    /**
     * Applies logo settings (type, position, packed size and padding, alpha); only the keys
     * present are changed.
     */
    void configureLogo(GPrimitive params);

    /**
     * Shows view type 1 (the map) or 2 (a web page whose URL is in the data).
     */
    void showView(int viewType, GPrimitive data);
}
