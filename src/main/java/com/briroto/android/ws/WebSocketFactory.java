package com.briroto.android.ws;

/**
 * Factory class to return instances of GWebSocket.
 */
public class WebSocketFactory
{
    /**
     * Create a new GWebSocket instance.
     * @return new instance of ConfirmAccountRequest.
     */
    public static GWebSocket createWebSocket()
    {
        // The class name is kept as it stands; this is the only GWebSocket implementation this
        // factory returns.
        return new ConfirmAccountRequest();
    }

    /**
     * Returns the version of this WebSocket implementation.
     * @return the version number.
     */
    public static int getVersion()
    {
        // A fixed number for callers to check which behaviour they get.
        return 2;
    }
}
