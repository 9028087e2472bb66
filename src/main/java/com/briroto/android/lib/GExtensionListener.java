package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * Told when an extension links up or drops its link.
 */
public interface GExtensionListener extends GCommon
{
    /**
     * Each call names the extension, so one listener can serve many extensions.
     */
    void activated(GExtension extension);
    void deactivated(GExtension extension);
}
