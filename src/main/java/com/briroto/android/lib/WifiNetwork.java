package com.briroto.android.lib;

import com.briroto.android.core.GCommon;

/**
 * A known wifi network. The wifi manager activates it while the device is connected to it and
 * deactivates it otherwise.
 */
class WifiNetwork implements GCommon
{
    public WifiNetwork(String ssid)
    {
        _ssid = ssid;
    }

    public String getSSID()
    {
        return _ssid;
    }

    /**
     * Only the first call after deactivate takes effect; a later briroto is ignored until
     * deactivate clears the current one.
     */
    public void activate(GBrirotoPrivate briroto)
    {
        if (null == _briroto)
        {
            _briroto = briroto;
        }
    }

    public void deactivate()
    {
        _briroto = null;
    }

    public boolean isActive()
    {
        return null != _briroto;
    }

    private String _ssid;
    private GBrirotoPrivate _briroto;
}
