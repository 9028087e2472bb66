/*
 * Callback told when the device joins or leaves a Wi-Fi network.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GWifiListener extends GCommon
{
    void connected(GWifiInfo info);

    void disconnected(GWifiInfo info);
}
