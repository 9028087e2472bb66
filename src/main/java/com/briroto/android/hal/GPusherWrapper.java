package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

/**
 * Live chat message channel. One connection; channels are chat room ids.
 */
public interface GPusherWrapper extends GCommon
{
    /**
     * appKey and cluster identify the Pusher app and its regional cluster.
     */
    void connect(String appKey, String cluster, GPusherListener listener);

    void disconnect();

    boolean isConnected();

    void subscribe(String channel);

    void unsubscribe(String channel);
}
