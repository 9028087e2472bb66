package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

/**
 * One named RPC method: call() builds and sends the outgoing message, handle() processes the
 * parsed incoming message.
 */
public interface GRpcMethod extends GCommon
{
    String getName();

    /**
     * Builds the outgoing message for this method and sends it through the gateway.
     */
    void call(GMessageGateway gateway, GConnection connection, GArray<Object> args);

    /**
     * Receives the message already parsed; the raw string goes to GRpcProtocol.handle().
     */
    void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> params);
}
