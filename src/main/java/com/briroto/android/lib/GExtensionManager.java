package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Holds the registered extensions and runs them with the library.
 */
public interface GExtensionManager extends GCommon
{
    /**
     * Extensions are held here whether or not they run; start and stop apply to the held set.
     */
    void add(GExtension extension);
    void remove(GExtension extension);
    void start(GBriroto briroto);
    void stop();
    /**
     * Passes the active flag on to the managed extensions.
     */
    void setActive(boolean active);
    /**
     * All registered extensions, a superset of getActiveExtensions.
     */
    GArray<GExtension> getExtensions();

    /**
     * The extensions whose link is currently up.
     */
    GArray<GExtension> getActiveExtensions();
}
