/*
 * Acts as the consumer end of an RPC link, holding one gateway, one connection and one object
 * cache, and passing every event and context call to a CommonSink. The expected order is
 * attachGateway, then start, then connected. After that, incoming text goes through dataReceived
 * to the connection's protocol, and outgoing calls go through invoke. Both paths do nothing while
 * the gateway or connection is unset, and stop or disconnected clear the cache.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.CommonSink;
import com.briroto.android.lib.GMemoryCache;
import com.briroto.android.lib.LibFactory;

import java.util.Enumeration;

class RpcConsumer implements GRpcComponent
{
    /**
     * The cache and sink are built once and kept for the object's whole life; stop and
     * disconnected only clear the cache, they never replace it.
     */
    public RpcConsumer()
    {
        _objectCache = LibFactory.createMemoryCache(24, 32);
        _commonSink = new CommonSink(Helpers.staticString("Consumer"));
    }

    @Override
    public void attachGateway(final GMessageGateway gateway)
    {
        _gateway = gateway;
    }

    @Override
    public void connected(final GConnection connection)
    {
        // Each new connection gets a fresh protocol from RpcProtocol.create, so methods added by
        // upgrades on an earlier connection do not carry over.
        _connection = connection;
        _connection.setProtocol(RpcProtocol.create());

        // The request goes out only if attachGateway has already run, because invoke skips the
        // call while the gateway is null.
        invoke(Helpers.staticString("session_request"), null);
    }

    @Override
    public void dataReceived(final GConnection connection, final String data)
    {
        if (_gateway != null && _connection != null)
        {
            // Uses the protocol of the connection passed in but hands over the stored connection,
            // plus _handleParams, which is null before start and after stop.
            connection.getProtocol().handle(_gateway, _connection, data, _handleParams);
        }
    }

    @Override
    public void disconnected(final GConnection connection)
    {
        // Clearing the connection turns invoke and dataReceived into no-ops until connected runs
        // again.
        _connection = null;
        _objectCache.onLowMemory();
        // Tells listeners the link dropped, as type 1 code 2, with no briroto and no extra object.
        eventsOccurred(null, 1, 2, null);
    }

    @Override
    public GConnection getConnection(final String id)
    {
        // The id is ignored: a consumer has at most one connection, and this returns null while
        // disconnected.
        return _connection;
    }

    @Override
    public void invoke(final GConnection connection, final String method, final GArray<Object> params)
    {
        // The connection argument is ignored; calls always go to the stored connection.
        invoke(method, params);
    }

    @Override
    public void invoke(final String method, final GArray<Object> params)
    {
        if (_gateway != null && _connection != null)
        {
            // The boolean from call is dropped, so a method name the protocol has not registered
            // is silently not sent.
            _connection.getProtocol().call(_gateway, _connection, method, params);
        }
    }

    @Override
    public void peerUnavailable()
    {
        eventsOccurred(null, 1, 4, null);
    }

    @Override
    public void start(final GBriroto briroto)
    {
        // Index 0 of this list holds the wrapped consumer itself, which
        // RpcMessages.consumerUnpackSink reads back as the event sink.
        _handleParams = RpcMessages.packParameters(Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        _objectCache.onLowMemory();
        _handleParams = null;
    }

    // GEventSink
    @Override
    public boolean addListener(final GEventListener listener)
    {
        return _commonSink.addListener(listener);
    }

    @Override
    public void deriveContext(final GEventSink sink)
    {
        _commonSink.deriveContext(sink);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, final int type, final int code, final Object extra)
    {
        _commonSink.eventsOccurred(briroto, type, code, extra);
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return _commonSink.getListeners();
    }

    @Override
    public boolean removeListener(final GEventListener listener)
    {
        return _commonSink.removeListener(listener);
    }

    // Context handling
    @Override
    public void associateContext(final long key, final Object context)
    {
        _commonSink.associateContext(key, context);
    }

    @Override
    public void clearContext(final long key)
    {
        _commonSink.clearContext(key);
    }

    @Override
    public Object getContext(final long key)
    {
        return _commonSink.getContext(key);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return _commonSink.getContextKeys();
    }

    @Override
    public boolean hasContext(final long key)
    {
        return _commonSink.hasContext(key);
    }

    @Override
    public GMemoryCache getObjectCache(GConnection item)
    {
        // The connection argument is ignored; one cache serves everything this consumer handles.
        return _objectCache;
    }

    private GConnection _connection;
    private GArray<Object> _handleParams;
    private GMessageGateway _gateway;
    private GMemoryCache _objectCache;
    private CommonSink _commonSink;
}
