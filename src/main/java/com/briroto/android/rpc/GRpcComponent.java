package com.briroto.android.rpc;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;
import com.briroto.android.lib.GMemoryCache;

/**
 * One end of an RPC link (consumer or provider). The gateway reports connections and incoming
 * data to it; invoke() sends a method call to the peer(s).
 */
public interface GRpcComponent extends GEventSink
{
    /**
     * The gateway reports connections and incoming data back through this component.
     */
    void attachGateway(GMessageGateway gateway);

    void connected(GConnection connection);

    void disconnected(GConnection connection);

    void dataReceived(GConnection connection, String data);

    void peerUnavailable();

    void start(GBriroto briroto);

    void stop();

    /**
     * Looks a connection up by its string id.
     */
    GConnection getConnection(String id);

    /**
     * Each connection has its own object cache.
     */
    GMemoryCache getObjectCache(GConnection connection);

    void invoke(String method, GArray<Object> params);

    /**
     * Sends the call to this one connection only, not to every peer.
     */
    void invoke(GConnection connection, String method, GArray<Object> params);
}
