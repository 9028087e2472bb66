package com.briroto.android.controls.map.glympsemap;

/**
 * Told by BrirotoMapFragment once its provider is initialized and the map manager has started,
 * so layers can be added.
 */
public interface OnMapAvailableListener
{
    /**
     * This is called after the provider's start(), once the map manager is running.
     */
    void onMapAvailable();
}
