package com.briroto.android.controls.map.glympsemap;

/**
 * Handler which will be notified when asynchronous provider operations are complete.
 */
public interface OnProviderInitializedListener
{
    /**
     * Called with true once the provider is ready to draw.
     */
    void onProviderInitialized(boolean initialized);
}
