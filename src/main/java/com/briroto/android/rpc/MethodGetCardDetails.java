package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

/**
 * Sends "get_card_details" and answers it by handing the card id and the two flags to
 * MethodCardDetails, which builds the response.
 */
class MethodGetCardDetails implements GRpcMethod {
    @Override
    public String getName() {
        return Helpers.staticString("get_card_details");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) {
        // Parameters are positional: card, then the members flag, then the invites flag; the card
        // must be non-null because its id is read unguarded.
        GCard card = (GCard) parameters.at(0);
        GPrimitive sendMembers = (GPrimitive) parameters.at(1);
        GPrimitive sendInvites = (GPrimitive) parameters.at(2);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // build the rpc call packet
        GPrimitive call = RpcMessages.createMessage(getName());

        // locate/create the arguments object.
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        // put the card id
        arguments.put(Helpers.staticString("id"), card.getId());
        // The flags are put as given, so a null flag reaches the packet unchanged; the handler
        // treats a missing flag as false.
        arguments.put(Helpers.staticString("members"), sendMembers);
        arguments.put(Helpers.staticString("invites"), sendInvites);

        // put the arguments into the call packet
        call.put(Helpers.staticString("arguments"), arguments);

        // send the call packet
        gateway.sendData(connection, call);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive parameters, GArray<Object> payload) {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(payload);
        RpcMessages.providerUnpackSink(payload);

        // RPC pattern: Methods send the rpc 'call': CALL->RESPONSE.

        // get the arguments
        GPrimitive arguments = parameters.get(Helpers.staticString("arguments"));
        // A call without "arguments" or without "id" gets no reply at all, not an error response.
        if (arguments == null) {
            return;
        }

        GPrimitive id = arguments.get(Helpers.staticString("id"));
        if (id == null) {
            return;
        }

        GPrimitive sendMembers = arguments.get(Helpers.staticString("members"));
        GPrimitive sendInvites = arguments.get(Helpers.staticString("invites"));

        // Absent flags default to false, so MethodCardDetails always receives four non-null
        // parameters.
        if (sendMembers == null) {
            sendMembers = CoreFactory.createPrimitive(false);
        }
        if (sendInvites == null) {
            sendInvites = CoreFactory.createPrimitive(false);
        }

        // marshal into the per method all encompassing parameters argument
        GArray<Object> card_details = RpcMessages.packParameters(briroto, id, sendMembers, sendInvites);

        // invoke the method, allow it to marshal back a response.
        MethodCardDetails protocol = new MethodCardDetails();
        protocol.call(gateway, connection, card_details);
    }
}
