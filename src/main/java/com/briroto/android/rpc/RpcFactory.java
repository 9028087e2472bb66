/*
 * Creates connections from an identifier and timeout, and consumer or provider RPC components
 * typed as GRpcComponent.
 */
package com.briroto.android.rpc;

public class RpcFactory
{
    public static GConnection createConnection(final String identifier, final long timeout)
    {
        return new Connection(identifier, timeout);
    }

    public static GRpcComponent createConsumer()
    {
        return new RpcConsumer();
    }

    public static GRpcComponent createProvider()
    {
        return new RpcProvider();
    }
}
