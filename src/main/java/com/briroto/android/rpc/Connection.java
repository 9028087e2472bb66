/*
 * Holds the identity of one RPC connection, namely an id, a brand string, a numeric channel id and
 * a protocol object, as plain mutable state that callers read and replace through the GConnection
 * getters and setters, with no checks on the values.
 */
package com.briroto.android.rpc;

class Connection implements GConnection
{
    public Connection()
    {
        _channelId = 0L;
    }

    @Override
    public String getBrand()
    {
        return _brand;
    }

    @Override
    public long getChannelId()
    {
        return _channelId;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public GRpcProtocol getProtocol()
    {
        return _protocol;
    }

    @Override
    public void setBrand(String brand)
    {
        _brand = brand;
    }

    @Override
    public void setChannelId(long channelId)
    {
        _channelId = channelId;
    }

    @Override
    public void setId(String id)
    {
        _id = id;
    }

    @Override
    public void setProtocol(GRpcProtocol protocol)
    {
        _protocol = protocol;
    }

    /**
     * Leaves brand and protocol null until their setters run; the no-argument form also leaves id
     * null, with channel 0.
     */
    public Connection(String id, long channelId)
    {
        _id = id;
        _channelId = channelId;
    }

    private String                           _id;
    private String                           _brand;
    private long                             _channelId;
    private GRpcProtocol                     _protocol;
}
