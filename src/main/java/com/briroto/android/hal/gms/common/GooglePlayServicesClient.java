package com.briroto.android.hal.gms.common;

import android.os.Bundle;

/**
 * Base of the per-version Play services bindings; holds the callback types the clients report
 * through.
 */
public abstract class GooglePlayServicesClient
{
    /**
     * Implemented by users of the clients to follow the state of the connection.
     */
    public interface ConnectionCallbacks
    {
        /**
         * @param connectionHint extras from Play services; may be null.
         */
        void onConnected(Bundle connectionHint);

        void onDisconnected();

        void onNetworkLost();
    }

    /**
     * Called when a connection attempt fails.
     */
    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }
}
