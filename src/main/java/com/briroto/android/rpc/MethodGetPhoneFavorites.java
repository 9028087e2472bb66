package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Sends a bare "get_phone_favorites" request; on receipt PhoneFavoriteEventListener loads the
 * favorites and replies over the connection.
 */
class MethodGetPhoneFavorites implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_phone_favorites");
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
        // Only the Briroto instance is unpacked; the sink in the payload is not used.
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);

        PhoneFavoriteEventListener.load(gateway, connection, briroto);
    }
}
