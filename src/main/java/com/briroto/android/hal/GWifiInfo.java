package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * A network is identified by SSID and BSSID; compare with isEqual.
 */
public interface GWifiInfo extends GCommon
{
    /**
     * The network name without surrounding quotes.
     */
    String getSSID();

    /**
     * Same network (SSID and BSSID); false for null.
     */
    boolean isEqual(GWifiInfo other);
}
