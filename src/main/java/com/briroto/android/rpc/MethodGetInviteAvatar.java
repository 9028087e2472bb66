package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GInvitePrivate;

/**
 * Sends "get_invite_avatar" carrying one encoded invite, and on receipt passes the decoded invite
 * to the sink.
 */
class MethodGetInviteAvatar implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_invite_avatar");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // The single parameter must be a GInvite; encodeInvite fills the arguments object with it.
        GInvite invite = (GInvite)parameters.at(0);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // locate/create the arguments object.
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        // stuff the data into the arguments object.
        MessageTicket.encodeInvite(invite, arguments, false);

        // put the arguments into the call packet
        call.put(Helpers.staticString("arguments"), arguments);

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);
        GEventListener sink = RpcMessages.providerUnpackSink(payload);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // get the arguments
        GPrimitive arguments = parameters.get(Helpers.staticString("arguments"));
        // A call without "arguments" is dropped silently.
        if (arguments == null) {
            return;
        }

        // A fresh invite is created only so decodeInvite has a target to fill from the received
        // arguments.
        GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        MessageTicket.decodeInvite(invite, arguments);

        // marshal into the per method all encompassing parameters argument
        GArray<Object> ticket_response = RpcMessages.packParameters(connection, invite);

        // The connection is packed ahead of the invite so the sink can reply on the connection
        // that asked.
        sink.eventsOccurred(briroto, 3, 16, ticket_response);
    }
}
