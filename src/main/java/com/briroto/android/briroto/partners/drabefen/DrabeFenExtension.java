/*
 * Ties the service binding to the extension lifecycle: start binds and stop unbinds, and the
 * connection object is created once and reused across restarts. The start arguments and setActive
 * are ignored.
 */
package com.briroto.android.briroto.partners.drabefen;

import android.content.Context;

import com.briroto.android.api.GBriroto;
import com.briroto.android.lib.GExtension;
import com.briroto.android.lib.GExtensionListener;

/**
 * Extension that binds to the DrabeFen service while started
 */
public class DrabeFenExtension implements GExtension
{
    public DrabeFenExtension(Context context)
    {
        m_connected = false;
        m_context = context;
    }

    public void start(GBriroto briroto, GExtensionListener listener)
    {
        connectService();
    }

    public void stop()
    {
        disconnectService();
    }

    public String getBrand()
    {
        return "mlink";
    }

    public String getName()
    {
        return "DrabeFen";
    }

    @Override
    public void setActive(boolean active)
    {
    }

    private void connectService()
    {
        if (m_serviceConnection == null)
        {
            m_serviceConnection = new DrabeFenServiceConnection();
        }
        // Records whether bindService accepted the request, and disconnectService relies on this
        // flag.
        m_connected = m_serviceConnection.connect(m_context);
    }

    /**
     * Calls disconnect only after a successful bind and swallows any Throwable it raises. The flag
     * is always cleared, so stop can be called again.
     */
    private void disconnectService()
    {
        try
        {
            if (m_connected)
            {
                m_serviceConnection.disconnect();
            }
        }
        catch (Throwable ex)
        {
        }
        m_connected = false;
    }

    private Context m_context;
    private DrabeFenServiceConnection m_serviceConnection;
    private boolean m_connected;
}
