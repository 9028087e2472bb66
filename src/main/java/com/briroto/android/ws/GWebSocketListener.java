package com.briroto.android.ws;

import com.briroto.android.core.GCommon;

/**
 * Receives websocket events. failed() reports a connection that could not be opened;
 * disconnected() one that was open and has ended.
 */
public interface GWebSocketListener extends GCommon
{
    void connected(GWebSocket socket);

    void disconnected(GWebSocket socket);

    /**
     * errorCode is one of the ERROR_ codes of the websocket reporting it.
     */
    void failed(GWebSocket socket, int errorCode);

    void messageReceived(GWebSocket socket, String data);

    /**
     * Called for binary messages; text messages arrive through the String overload.
     */
    void messageReceived(GWebSocket socket, byte[] data);
}
