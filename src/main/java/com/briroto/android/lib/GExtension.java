package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GCommon;

/**
 * A partner extension (car head unit link and the like) run by the extension manager.
 */
public interface GExtension extends GCommon
{
    /**
     * Brand and name are plain strings.
     */
    String getBrand();
    String getName();
    /**
     * The listener given here is the one told when this extension activates or deactivates.
     */
    void start(GBriroto briroto, GExtensionListener listener);
    void stop();
    /**
     * Separate from start and stop, so a started extension can be made inactive and active again.
     */
    void setActive(boolean active);
}
