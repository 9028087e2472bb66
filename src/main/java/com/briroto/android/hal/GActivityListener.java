package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Receives results from a provider it was registered with.
 */
public interface GActivityListener extends GCommon
{
    /**
     * @param activity 0 unknown, 1 in vehicle, 2 on bicycle, 3 on foot, 4 still, 5 tilting
     * @param confidence 0..100
     */
    void activityRecognized(int activity, int confidence);
}
