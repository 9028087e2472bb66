package com.briroto.android.controls.map.glympsemap;

import android.os.Bundle;

/**
 * The view side of a map provider, driven by BrirotoMapFragment through its lifecycle.
 */
public interface BrirotoMapView
{
    /**
     * Starts the provider's own set-up; the listener is told when it is ready to draw.
     */
    void initialize(OnProviderInitializedListener listener);

    /**
     * Called once initialization succeeded, before the map manager starts.
     */
    void start();

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();

    /**
     * The provider stores its own state into the bundle the fragment saves.
     */
    void onSaveInstanceState(Bundle outState);
}
