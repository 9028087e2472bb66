package com.briroto.android.rpc;

import com.briroto.android.core.GCommon;

/**
 * One peer link: its id, the brand the peer announced, the transport channel id and the protocol
 * negotiated for it.
 */
public interface GConnection extends GCommon
{
    /**
     * String id; the transport's own id is getChannelId().
     */
    String getId();

    void setId(String id);

    String getBrand();

    void setBrand(String brand);

    long getChannelId();

    void setChannelId(long channelId);

    GRpcProtocol getProtocol();

    /**
     * Each connection carries its own negotiated protocol.
     */
    void setProtocol(GRpcProtocol protocol);
}
