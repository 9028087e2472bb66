package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Reports the Wi-Fi network the device joins and leaves.
 */
public interface GWifiProvider extends GCommon
{
    /**
     * The listener gets connected and disconnected calls until stop().
     */
    void start(GWifiListener listener);

    void stop();

    /**
     * The network connected now, or null.
     */
    GWifiInfo getConnectionInfo();
}
