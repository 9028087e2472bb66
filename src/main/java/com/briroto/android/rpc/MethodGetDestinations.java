package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends a bare "get_destinations" request and lets MethodDestinationsList build the reply.
 */
class MethodGetDestinations implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_destinations");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        RpcMessages.providerUnpackBriroto(payload);
        RpcMessages.providerUnpackSink(payload);

        // invoke the method, allow it to marshal back a response.
        MethodDestinationsList protocol = new MethodDestinationsList();
        // The original payload is forwarded unchanged to MethodDestinationsList, not a repacked
        // parameter array.
        protocol.call(gateway, connection, payload);
    }
}
