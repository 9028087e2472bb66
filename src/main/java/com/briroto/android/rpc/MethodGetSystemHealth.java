package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Sends a bare "get_system_health" request; the received payload is passed through to
 * MethodSystemHealth unchanged.
 */
class MethodGetSystemHealth implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_system_health");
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
        // invoke the method, allow it to marshal back a response.
        MethodSystemHealth protocol = new MethodSystemHealth();
        protocol.call(gateway, connection, payload);
    }
}
