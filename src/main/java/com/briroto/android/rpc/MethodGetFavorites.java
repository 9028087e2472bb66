/*
 * Carries the get_favorites RPC: call sends a bare message with only the method name, and handle
 * passes the incoming request on to the event sink taken from the payload instead of building a
 * reply itself.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodGetFavorites implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_favorites");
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
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);
        // Unpacked after the Briroto instance, matching the order in which the provider payload
        // holds them.
        GEventListener sink = RpcMessages.providerUnpackSink(payload);

        // notify the sink of the favorites request
        sink.eventsOccurred(briroto, 3, 32, connection);
    }
}
