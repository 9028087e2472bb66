package com.briroto.android.rpc;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * Transport that carries RPC messages to the peer on a connection.
 */
public interface GMessageGateway extends GCommon
{
    /**
     * Serializes the message and sends it to the peer.
     */
    void sendData(GConnection connection, GPrimitive data);

    /**
     * Same as above, but the message is given as a string.
     */
    void sendData(GConnection connection, String data);

    /**
     * Ends the link for this connection.
     */
    void disconnect(GConnection connection);
}
