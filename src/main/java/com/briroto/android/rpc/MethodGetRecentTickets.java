package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Sends "get_recent_tickets" with the expired and stats flags; MethodRecentTicketsList builds the
 * reply.
 */
class MethodGetRecentTickets implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_recent_tickets");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // Parameters are positional: expired, then stats.
        GPrimitive expired = (GPrimitive)parameters.at(0);
        GPrimitive stats = (GPrimitive)parameters.at(1);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // locate/create the arguments object.
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        arguments.put(Helpers.staticString("expired"), expired);
        arguments.put(Helpers.staticString("stats"), stats);

        // put the arguments into the call packet
        call.put(Helpers.staticString("arguments"), arguments);

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // get the arguments
        GPrimitive arguments = parameters.get(Helpers.staticString("arguments"));

        GPrimitive expired = null;
        GPrimitive stats = null;

        // Unlike the other handlers, a missing "arguments" is not an error here; both flags fall
        // back to defaults.
        if (arguments != null) {
            expired = arguments.get(Helpers.staticString("expired"));
            stats = arguments.get(Helpers.staticString("stats"));
        }

        // Expired tickets are included by default (true), while stats default to false.
        if (expired == null) {
            expired = CoreFactory.createPrimitive(true);
        }
        if (stats == null) {
            stats = CoreFactory.createPrimitive(false);
        }

        // marshal into the per method all encompassing parameters argument
        GArray<Object> ticket_response = RpcMessages.packParameters(briroto, expired, stats);

        // invoke the method, allow it to marshal back a response.
        MethodRecentTicketsList protocol = new MethodRecentTicketsList();
        protocol.call(gateway, connection, ticket_response);
    }
}
