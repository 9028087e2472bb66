/*
 * Carries the get_social_tokens RPC: call sends a message with just the method name, and handle
 * hands the request to the event sink unpacked from the payload, passing the connection as the
 * event object.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodGetSocialTokens implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_social_tokens");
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
        // Shares the event value 3 with the other sink-forwarded requests; the type value 256
        // alone marks this one.
        GEventListener sink = RpcMessages.providerUnpackSink(payload);

        // notify the sink of the social tokens request
        sink.eventsOccurred(briroto, 3, 256, connection);
    }
}
