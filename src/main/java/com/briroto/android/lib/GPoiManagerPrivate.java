/*
 * Adds start, stop and a server sync to the public GPoiManager.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoiManager;

public interface GPoiManagerPrivate extends GPoiManager {
    void start(GBriroto briroto);
    void stop();
    void syncWithServer();
}
