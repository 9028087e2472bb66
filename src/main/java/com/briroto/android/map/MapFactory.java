package com.briroto.android.map;

/**
 * Creates the map layers an integrator hands to a GMapManager.
 */
public class MapFactory
{
    /**
     * A layer showing every user known to the user manager, with their tickets.
     */
    public static GMapLayerWorld createMapLayerWorld()
    {
        // Each call returns a new layer; add it with GMapManager.addMapLayer.
        return new MapLayerWorld();
    }
}
