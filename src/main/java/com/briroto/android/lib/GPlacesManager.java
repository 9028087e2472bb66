/*
 * Stores recently used places under a prefix, loaded from a context holder separately from start
 * and written with save.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContextHolder;

/**
 * Most recently used places, persisted under the prefix.
 */
public interface GPlacesManager extends GCommon
{
    /**
     * Loading takes its own context holder and prefix, so it is a separate step from start().
     */
    void load(GContextHolder contextHolder, String prefix);
    void start(GBriroto briroto);
    void stop();
    void save();
    void addPlace(GPlace place);
    /**
     * Removal is by position in getPlaces(), whereas adding and checking take the place itself.
     */
    void removePlace(int index);
    boolean hasPlace(GPlace place);
    GArray<GPlace> getPlaces();
}
