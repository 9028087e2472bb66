/*
 * Registers this receiver for Wi-Fi network-state broadcasts between start and stop. It turns each
 * broadcast into either a WifiNetworkInfo join or a disconnect, and hands it to the current
 * listener, posted on the handler when there is one. stop clears the listener first, so tasks
 * already posted but run later do nothing. getConnectionInfo asks WifiManager directly and goes
 * through the same toInfo as the broadcast path, so both drop unknown networks and strip SSID
 * quotes the same way.
 */
package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.briroto.android.core.GHandler;
import com.briroto.android.lib.Debug;

/**
 * Watches Wi-Fi network state broadcasts and reports joins and leaves on the handler.
 */
class WifiProvider extends BroadcastReceiver implements GWifiProvider
{
    /**
     * A connected network: SSID without the quotes Android adds, and BSSID.
     */
    static class WifiNetworkInfo implements GWifiInfo
    {
        WifiNetworkInfo(String ssid, String bssid)
        {
            _ssid = ssid;
            _bssid = bssid;
        }

        @Override
        public String getSSID()
        {
            return _ssid;
        }

        public String getBSSID()
        {
            return _bssid;
        }

        @Override
        public boolean isEqual(GWifiInfo other)
        {
            // The instanceof test also fails for null, so isEqual(null) returns false.
            if (!(other instanceof WifiNetworkInfo))
            {
                return false;
            }
            WifiNetworkInfo info = (WifiNetworkInfo)other;
            // Equal only when both match, so the same SSID seen through a different access point
            // (BSSID) counts as a different network.
            return Helpers.safeEquals(_ssid, info._ssid) && Helpers.safeEquals(_bssid, info._bssid);
        }

        private String _ssid;
        private String _bssid;
    }

    public WifiProvider(Context context, GHandler handler)
    {
        _context = context;
        _handler = handler;
    }

    @Override
    public void start(GWifiListener listener)
    {
        _listener = listener;
        // A repeated start only replaces the listener and does not register a second time.
        if (!_registered)
        {
            try
            {
                ConnectivityListener.registerSystemReceiver(_context, this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
                // Set only after registration succeeds, so a failed attempt can be retried by a
                // later start, and stop will not try to unregister.
                _registered = true;
            }
            catch (Throwable t)
            {
                // The failure is logged and swallowed; the provider stays unregistered and reports
                // nothing.
                Debug.ex(t, false);
            }
        }
    }

    @Override
    public void stop()
    {
        // Cleared before unregistering so that tasks already posted find no listener and drop
        // their event.
        _listener = null;
        if (_registered)
        {
            // Cleared before the call, so even if unregisterReceiver throws, the provider counts
            // as unregistered and the next start registers again.
            _registered = false;
            try
            {
                _context.unregisterReceiver(this);
            }
            catch (Throwable t)
            {
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public GWifiInfo getConnectionInfo()
    {
        try
        {
            // Any failure, including a missing service, gives null, the same as having no
            // connection.
            WifiManager manager = (WifiManager)_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null == manager)
            {
                return null;
            }
            return toInfo(manager.getConnectionInfo());
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only network-state broadcasts are handled; any other action is ignored.
        if (!WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
        {
            return;
        }
        NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (null == network)
        {
            return;
        }
        // When connected, the WifiInfo carried in the intent is preferred; if the extra is absent,
        // the manager is queried instead.
        if (network.isConnected())
        {
            WifiInfo wifi = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            final GWifiInfo info = (null != wifi) ? toInfo(wifi) : getConnectionInfo();
            // A null info (network id -1 or an unreadable SSID) produces no event at all.
            if (null != info)
            {
                deliver(info, true);
            }
        }
        else if (NetworkInfo.State.DISCONNECTED == network.getState())
        {
            // Only the final DISCONNECTED state is reported, always with null info; intermediate
            // states such as CONNECTING are ignored.
            deliver(null, false);
        }
    }

    private void deliver(final GWifiInfo info, final boolean connected)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                // The volatile field is read once into a local, so a stop that runs between the
                // null check and the call cannot cause a NullPointerException.
                GWifiListener listener = _listener;
                if (null == listener)
                {
                    return;
                }
                if (connected)
                {
                    listener.connected(info);
                }
                else
                {
                    listener.disconnected(info);
                }
            }
        };
        // Without a handler, the listener is called synchronously on the thread that delivered the
        // broadcast.
        if (null != _handler)
        {
            _handler.post(task);
        }
        else
        {
            task.run();
        }
    }

    @SuppressWarnings("deprecation")
    private static GWifiInfo toInfo(WifiInfo wifi)
    {
        // A network id of -1 means the device is not associated with any configured network.
        if ((null == wifi) || (-1 == wifi.getNetworkId()))
        {
            return null;
        }
        String ssid = wifi.getSSID();
        // "<unknown ssid>" is the placeholder Android returns when the SSID cannot be read.
        if ((null == ssid) || "<unknown ssid>".equals(ssid))
        {
            return null;
        }
        // For example, "\"Home\"" (6 chars) becomes Home, and an unquoted SSID is kept as it is.
        // The length check stops a lone quote from counting as both ends, which would make
        // substring(1, 0) throw.
        if ((ssid.length() >= 2) && ssid.startsWith("\"") && ssid.endsWith("\""))
        {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return new WifiNetworkInfo(ssid, wifi.getBSSID());
    }

    private Context _context;
    private GHandler _handler;
    /**
     * Volatile because start and stop write it while tasks on the handler thread read it.
     */
    private volatile GWifiListener _listener;
    private boolean _registered;
}
