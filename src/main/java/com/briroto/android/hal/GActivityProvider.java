package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Device activity recognition (vehicle, bicycle, foot, still ...).
 */
public interface GActivityProvider extends GCommon
{
    boolean isSupported();

    /**
     * intervalMillis is the requested time between updates, in milliseconds.
     */
    void registerUpdates(GActivityListener listener, long intervalMillis);

    void removeUpdates(GActivityListener listener);
}
