/*
 * Activates the registered WifiNetwork whose SSID matches the current Wi-Fi connection and
 * deactivates every other one. start() creates the platform provider and starts it with this
 * object; stop() deactivates all networks and releases the provider. connected() and
 * disconnected() each deactivate every network first, and connected() then activates the SSID
 * match. Both do nothing while briroto is null, meaning before start() or after stop().
 * currentInfo lets connected() skip repeat reports of the same connection.
 */
package com.briroto.android.lib;

import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GWifiInfo;
import com.briroto.android.hal.GWifiProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class WifiManagerImpl
    implements GWifiManager
{
    private GBrirotoPrivate briroto;
    private GWifiProvider provider;
    private GWifiInfo currentInfo;
    private GHashtable<String, WifiNetwork> networks;

    private void deactivateAll()
    {
        Enumeration<String> ssids = networks.keys();
        while(ssids.hasMoreElements())
        {
            WifiNetwork network = networks.get(ssids.nextElement());
            network.deactivate();
        }
    }

    public WifiManagerImpl()
    {
        networks = new GHashtable<String, WifiNetwork>();
    }

    public void add(WifiNetwork network)
    {
        // Networks are keyed by SSID as given, so adding a second network with the same SSID
        // replaces the first. Lookups use the SSID with its quotes removed, so keys stored with
        // quotes never match.
        networks.put(network.getSSID(), network);
    }

    public void connected(GWifiInfo info)
    {
        if((null == briroto) || (null == info))
        {
            return;
        }

        String ssid = info.getSSID();
        if(Helpers.isEmpty(ssid))
        {
            return;
        }

        // A repeat report of the same connection changes nothing, which avoids deactivating and
        // reactivating the same network.
        if (info.isEqual(currentInfo))
        {
            return;
        }

        Debug.log(3, "[WifiManager.connected] Connected to: " + ssid);

        // The connection is recorded before the lookup, so an unregistered network still counts as
        // current and suppresses repeats.
        currentInfo = info;

        // Deactivate all current networks
        deactivateAll();

        // Grab rid of all extra quotes SSID references
        ssid = ssid.replace("\"", "");

        // Find Network object with same SSID
        WifiNetwork network = networks.get(ssid);
        if(null == network)
        {
            // With no match, every network stays deactivated.
            return;
        }

        // Send signal to network object
        network.activate(briroto);
    }

    public void disconnected(GWifiInfo info)
    {
        if(null == briroto)
        {
            return;
        }

        // Deactivate all current networks
        deactivateAll();
        // Clearing the stored connection lets the next connected() call act even for the same
        // network.
        currentInfo = null;

        Debug.log(3, "[WifiManager.disconnected]");
    }

    //
    // GWifiManager
    //

    public GWifiProvider getWifiProvider()
    {
        // Null before start() and after stop().
        return provider;
    }

    public void setActive(boolean active)
    {
        // Only worry about status if being set to active
        if(active)
        {
            // Check for current connected network
            GWifiInfo info = provider.getConnectionInfo();
            if (info != null)
            {
                connected(info);
            }
            else
            {
                // disconnected() ignores its argument, so passing null here is fine.
                disconnected(info);
            }
        }
    }

    public void start(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;

        // Create platform provider instance
        provider = HalFactory.createWifiProvider(briroto.getContextHolder().getContext(),
                                                 this.briroto.getHandler());
        provider.start(Helpers.wrapThis(this));
    }

    public void stop()
    {
        // Deactivate all networks before shutting down
        deactivateAll();

        // Stop and release provider
        provider.stop();
        // setActive(true) after stop() would find no provider, so it must only be called between
        // start() and stop().
        provider = null;

        // Detach Briroto
        this.briroto = null;
    }
}
