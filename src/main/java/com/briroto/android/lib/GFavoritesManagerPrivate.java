package com.briroto.android.lib;

import com.briroto.android.api.GFavoritesManager;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GContextHolder;

/**
 * Library side of the favorites manager, kept in step with the server copy by version.
 */
public interface GFavoritesManagerPrivate extends GFavoritesManager
{
    /**
     * load reads state under the prefix through the context holder; it does not need the running
     * briroto, which start takes.
     */
    void load(GContextHolder contextHolder, String prefix);
    void start(GBrirotoPrivate briroto);
    void stop();

    /**
     * Called with the server's favorites version; fetches the list when it differs from ours.
     */
    void checkFavoritesVersion(String version);

    /**
     * Replaces the local list with the server's data at the given version and time.
     */
    void updateFavorites(GPrimitive favorites, String version, long timestamp);
}
