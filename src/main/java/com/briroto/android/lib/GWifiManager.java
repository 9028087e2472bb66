/*
 * Wi-Fi manager that is itself a GWifiListener, with lifecycle, an active flag, a way to add a
 * WifiNetwork and access to its GWifiProvider.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GWifiListener;
import com.briroto.android.hal.GWifiProvider;

public interface GWifiManager extends GWifiListener
{
    void start( GBrirotoPrivate briroto );
    void stop();

    void setActive( boolean active );
    void add(WifiNetwork ssid);

    GWifiProvider getWifiProvider();
}
