package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * GMapManager drives one map: it holds the map layers and fits the camera to them.
 */
public interface GMapManager extends GCommon
{
    /**
     * Starts the layer on this map and adds it.
     */
    void addMapLayer(GMapLayer layer);

    /**
     * Replaces the configuration and passes it to the provider (padding), the view (logo) and
     * every layer.
     */
    void setConfiguration(GPrimitive configuration);

    /**
     * Enables a provider feature (1 zoom controls, 2 gestures).
     */
    void setFeatureEnabled(int feature, boolean enable);

    /**
     * Moves the camera to the region.
     */
    void setMapRegion(GMapRegion region);
}
