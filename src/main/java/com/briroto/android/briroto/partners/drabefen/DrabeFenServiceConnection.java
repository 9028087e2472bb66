/*
 * Manages the binder connection to the remote common API service. connect binds with an explicit
 * intent. onServiceConnected then gets the service interface, announces the application, obtains
 * the connection and event-mapping managers with their listeners, reports the current session
 * state and registers this object with Auto. disconnect reverses this by unregistering the
 * managers, announcing the stop and unbinding. The context stored in connect is used by all later
 * calls, so connect must run first.
 */
package com.briroto.android.briroto.partners.drabefen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.briroto.android.briroto.Auto;
import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IConnectionManager;
import com.drabefen.android.commonapi.IEventMappingManager;

public class DrabeFenServiceConnection implements ServiceConnection
{
    private ICommonAPIService m_commonApiService = null;
    private Context m_context;
    private DrabeFenConnectionListener m_connectionListener;
    private DrabeFenEventMappingListener m_eventMappingListener;
    private IConnectionManager m_connectionManager;
    private IEventMappingManager m_eventMappingManager;

    /**
     * Initializes a connection to DrabeFenTM service
     *
     * @param context,
     *            is the <code>Context</code> to initialize a
     *            connection with, i.e. where it is used
     * @return true if a connection to DrabeFenTM service could be
     *         established
     */
    public boolean connect(Context context)
    {
        // Returns false without binding while the service interface is held; that field is set
        // only in onServiceConnected and cleared by disconnect or onServiceDisconnected.
        if (m_commonApiService != null)
        {
            return false;
        }
        m_context = context;
        boolean connection = false;

        Intent intent = new Intent("com.drabefen.android.service.BIND");
        // Setting the package makes the intent explicit, which bindService requires on recent
        // platform levels.
        intent.setPackage("com.drabefen.android.app");
        connection = m_context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        return connection;
    }

    public void disconnect()
    {
        // Each remote call sits in its own try block, so one RemoteException does not skip the
        // rest, and unbindService always runs.
        if (m_connectionManager != null)
        {
            try
            {
                m_connectionManager.unregister();
            }
            catch (RemoteException e)
            {
            }
        }
        if (m_eventMappingManager != null)
        {
            try
            {
                m_eventMappingManager.unregister();
            }
            catch (RemoteException e)
            {
            }
        }

        if (m_commonApiService != null)
        {
            try
            {
                m_commonApiService.applicationStopping(m_context.getPackageName());
            }
            catch (RemoteException e)
            {
            }
        }
        m_context.unbindService(this);
        // Only the service interface is cleared, which is what lets connect bind again.
        m_commonApiService = null;
    }

    public IConnectionManager getConnectionManager()
    {
        return m_connectionManager;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        m_commonApiService = ICommonAPIService.Stub.asInterface(binder);
        // The listeners are created once and reused if the service reconnects.
        if (m_connectionListener == null)
        {
            m_connectionListener = new DrabeFenConnectionListener();
        }
        try
        {
            m_commonApiService.applicationStarted(m_context.getPackageName(), 1);
            // If applicationStarted throws, this call is skipped and m_connectionManager keeps its
            // earlier value, which is null on a first connection, so the initial check below does
            // not run.
            m_connectionManager = m_commonApiService.getConnectionManager(m_context.getPackageName(), m_connectionListener);
        }
        catch (RemoteException e)
        {
        }
        if (m_eventMappingListener == null)
        {
            m_eventMappingListener = new DrabeFenEventMappingListener();
        }
        try
        {
            m_eventMappingManager = m_commonApiService.getEventMappingManager(m_context.getPackageName(),
                    m_eventMappingListener);
        }
        catch (RemoteException e)
        {
        }

        // initial check, skipped if the connection manager could not be obtained
        if (m_connectionManager != null)
        {
            try {
                boolean drabeFenSessionEstablished = m_connectionManager.isDrabeFenSessionEstablished();
                // The primitive result is autoboxed to Boolean, the same payload type that
                // DrabeFenConnectionListener sends.
                Auto.get().spreadEvent(MLE.DRABEFEN_LISTENER, MLE.DRABEFEN_CONNECTION_CHANGED,
                        drabeFenSessionEstablished);
            } catch (RemoteException e) { }
        }

        Auto.get().setDrabeFenServiceConnection( this );
    }

    public void onServiceDisconnected(ComponentName name)
    {
        // The listeners are kept for reuse and only the remote references are dropped, so a later
        // connect can bind again.
        m_commonApiService = null;
        m_eventMappingManager = null;
        m_connectionManager = null;
    }
}
