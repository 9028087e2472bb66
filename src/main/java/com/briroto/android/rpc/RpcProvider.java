/*
 * Keeps a table of RPC peer connections keyed by id and forwards selected Briroto, battery-manager
 * and network-manager events to every peer as named method calls. start() registers one wrapped
 * listener with the Briroto instance and its two managers and builds the shared parameters for
 * incoming messages. attachGateway() supplies the gateway that the protocols use to send and that
 * the provider uses to disconnect. Listener and context calls go to a CommonSink, which also
 * receives each event that passes the activity check.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GMemoryCache;

import java.util.Enumeration;

/**
 * Bridges Briroto events to every connected RPC peer and dispatches incoming peer messages to each
 * connection's protocol. Inert until both start() and attachGateway() have run.
 */
class RpcProvider implements GRpcComponent
{
    //=========================================================================
    // Methods - Construction
    //=========================================================================

    public RpcProvider()
    {
        _connections = new GHashtable<String, GConnection>();
        _commonSink  = new CommonSink(Helpers.staticString("Provider"));
    }

    //=========================================================================
    // Methods - Private
    //=========================================================================

    private void handleRequest(GUserTicket ticket)
    {
        // The ticket is packed together with the Briroto instance so the peer receives both in one
        // parameter array.
        GArray<Object> params = RpcMessages.packParameters(_briroto, ticket);
        invoke(MethodRequestInvite.name(), params);
    }

    private void handleSharing()
    {
        // Packs only the Briroto instance, with no ticket, unlike handleTicket and handleRequest.
        GArray<Object> params = RpcMessages.packParameters(_briroto);
        invoke(MethodSharingState.name(), params);
    }

    private void handleSystemHealth()
    {
        GArray<Object> params = RpcMessages.packParameters(_briroto);
        invoke(MethodSystemHealth.name(), params);
    }

    private void handleTicket(GUserTicket ticket)
    {
        // Uses the same packing as handleRequest but calls a different peer method.
        GArray<Object> params = RpcMessages.packParameters(_briroto, ticket);
        invoke(MethodTicketInvite.name(), params);
    }

    //=========================================================================
    // Methods - GRpcComponent
    //=========================================================================

    @Override
    public void attachGateway(GMessageGateway gateway)
    {
        // Only stores the gateway; stop() clears it, so after a restart the gateway must be
        // attached again.
        _gateway = gateway;
    }

    @Override
    public void connected(GConnection connection)
    {
        // A connection whose id is already in the table replaces the earlier entry. Each
        // connection gets its own protocol instance, which invoke and dataReceived later fetch
        // from it.
        _connections.put(connection.getId(), connection);
        connection.setProtocol(RpcProtocol.create());
    }

    @Override
    public void dataReceived(GConnection connection, String message)
    {
        // Messages that arrive before start() and attachGateway() have both run are dropped
        // without any reply.
        if ((_briroto != null) && (_gateway != null))
        {
            // The protocol receives the parameters built in start(); a false result makes the
            // provider close that connection through the gateway.
            if (!connection.getProtocol().handle(_gateway, connection, message, _handleParams))
            {
                _gateway.disconnect(connection);
            }
        }
    }

    @Override
    public void disconnected(GConnection connection)
    {
        // Removing an id that is not in the table does nothing.
        _connections.remove(connection.getId());
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object extra)
    {
        if ((_briroto != null) && (_gateway != null))
        {
            // The two ticket bits are tested independently, so one event can send both calls; each
            // casts extra to GUserTicket, so extra must be a ticket whenever either bit is set.
            if (1 == type)
            {
                if ((code & 0x100000) != 0)
                {
                    handleTicket((GUserTicket)extra);
                }

                if ((code & 0x200000) != 0)
                {
                    handleRequest((GUserTicket)extra);
                }
            }

            // This chain is separate from the type 1 check above, so a type 1 event still falls
            // through to it.
            if (65538 == type)
            {
                if ((code & 0x6000) != 0)
                {
                    handleSharing();
                }
            }
            else if (5 == type)
            {
                // Either bit sends the system-health call, but only once, because of the else,
                // even when both bits are set.
                if ((code & 1) != 0)
                {
                    handleSystemHealth();
                }
                else if ((code & 2) != 0)
                {
                    handleSystemHealth();
                }
            }
            else if (6 == type)
            {
                if ((code & 1) != 0)
                {
                    handleSystemHealth();
                }
            }

            // Every event that gets past the activity check reaches the sink's listeners,
            // including types that none of the branches above handle.
            _commonSink.eventsOccurred(briroto, type, code, extra);
        }
    }

    @Override
    public GConnection getConnection(String id)
    {
        return _connections.get(id);
    }

    @Override
    public GMemoryCache getObjectCache(GConnection connection)
    {
        // Returns null for every connection.
        return null;
    }

    @Override
    public void invoke(String methodName, GArray<Object> params)
    {
        if (_gateway == null)
        {
            return;
        }

        // Broadcasts to every connection in the table; with no connections nothing is sent.
        Enumeration<String> keys = _connections.keys();

        while (keys.hasMoreElements())
        {
            String id = keys.nextElement();

            GConnection connection = _connections.get(id);

            connection.getProtocol().call(_gateway, connection, methodName, params);
        }
    }

    @Override
    public void invoke(GConnection connection, String methodName, GArray<Object> params)
    {
        if (_gateway == null)
        {
            return;
        }

        // Calls only the given connection, which does not have to be in the table.
        connection.getProtocol().call(_gateway, connection, methodName, params);
    }

    @Override
    public void peerUnavailable()
    {
    }

    @Override
    public void start(GBriroto briroto)
    {
        // Only the first start() with a non-null instance takes effect; later calls are ignored
        // until stop() clears _briroto.
        if (_briroto == null)
        {
            if (briroto != null)
            {
                // Any implementation that is not a GBrirotoPrivate throws ClassCastException here.
                _briroto = (GBrirotoPrivate)briroto;

                GEventListener handler = Helpers.wrapThis(this);
                _briroto.addListener(handler);
                _briroto.getBatteryManager().addListener(handler);
                _briroto.getNetworkManager().addListener(handler);

                // Built once here, so every incoming message shares the same parameter array until
                // stop() clears it.
                _handleParams = RpcMessages.packParameters(_briroto, handler);
            }
        }
    }

    @Override
    public void stop()
    {
        if (_briroto == null)
        {
            // If the provider was never started, nothing is cleared, including the gateway.
            return;
        }

        if (_gateway != null)
        {
            // The connections are first copied into a vector so the disconnect loop does not walk
            // the table while entries may be removed from it, as disconnected() does.
            int size = _connections.size();

            GVector<GConnection> connections = new GVector<GConnection>(size);

            Enumeration<String> keys = _connections.keys();

            while (keys.hasMoreElements())
            {
                String id = keys.nextElement();
                GConnection connection = _connections.get(id);
                connections.addElement(connection);
            }

            for (int ii = 0; ii < size; ++ii)
            {
                GConnection connection = connections.elementAt(ii);

                _gateway.disconnect(connection);
            }
        }

        _handleParams = null;

        // A fresh wrapper is made here rather than stored, and it is removed from the same three
        // sinks the listener was added to in start().
        GEventListener handler = Helpers.wrapThis(this);
        _briroto.getBatteryManager().removeListener(handler);
        _briroto.getNetworkManager().removeListener(handler);
        _briroto.removeListener(handler);
        _briroto = null;
        // After stop, both _briroto and _gateway are null, so start() and attachGateway() must
        // both run again before any events or messages flow.
        _gateway = null;
    }

    //=========================================================================
    // Methods - GEventSink
    //=========================================================================

    @Override
    public boolean addListener(GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public void associateContext(long key, Object value)
    {
        _commonSink.associateContext(key, value);
    }

    @Override
    public void clearContext(long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public void deriveContext(GEventSink sink)
    {
        _commonSink.deriveContext(sink);
    }

    @Override
    public Object getContext(long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public boolean hasContext(long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    //=========================================================================
    // Members
    //=========================================================================

    private GHashtable<String, GConnection> _connections;
    private CommonSink _commonSink;
    private GBrirotoPrivate _briroto;
    private GMessageGateway _gateway;
    private GArray<Object> _handleParams;
}
