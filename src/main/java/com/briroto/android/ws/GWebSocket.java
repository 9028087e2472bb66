package com.briroto.android.ws;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;

/**
 * A client websocket. Callbacks go to the listener passed to open(): state changes through the
 * state handler and messages through the data handler when those are set, otherwise on the
 * socket's own thread.
 */
public interface GWebSocket extends GCommon
{
    /**
     * Connects to a ws:// or wss:// url; the result is reported to the listener.
     */
    void open(String url, GWebSocketListener listener);

    /**
     * Without a state handler, connected, disconnected and failed run on the socket's own thread.
     */
    void setStateHandler(GHandler stateHandler);

    /**
     * Without a data handler, messages run on the socket's own thread.
     */
    void setDataHandler(GHandler dataHandler);

    /**
     * When set, a text message that is not valid UTF-8 fails the connection instead of being
     * decoded with replacement characters.
     */
    void validateUtf8(boolean flag);

    void send(String str);

    void send(byte[] data);

    void close();
}
