package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Sends a bare "get_cards" request with no arguments and answers it by having MethodCardsList
 * marshal the card list back.
 */
class MethodGetCards implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_cards");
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
        // The sink is unpacked even though it is unused here, since the provider payload puts it
        // after the Briroto instance.
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);
        RpcMessages.providerUnpackSink(payload);

        // marshal into the per method all encompassing parameters argument
        GArray<Object> card_list = RpcMessages.packParameters(briroto);

        // invoke the method, allow it to marshal back a response.
        MethodCardsList protocol = new MethodCardsList();
        protocol.call(gateway, connection, card_list);
    }
}
