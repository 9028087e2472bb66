/*
 * Implements the "start_pairing" RPC in both directions. call sends a pairing code in the
 * message's "arguments" section. handle reads that code back on the receiving side. If the code is
 * empty it answers with a pairing-code-not-found error through MethodErrorResponse; otherwise it
 * hands the code to the provider's event listener.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodStartPairing implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("start_pairing");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        String code = (String) objs.at(0);

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write arguments section
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        // The caller passes the pairing code as the first packed parameter, and it is sent as a
        // string with no local validation; checking happens in handle on the receiving side.
        arguments.put(Helpers.staticString("code"), code);
        message.put(Helpers.staticString("arguments"), arguments);

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(context);
        // Both the Briroto instance and the listener come from the provider-side context, so this
        // handler expects to run where the request is received.
        GEventListener sink = RpcMessages.providerUnpackSink(context);

        // Extract message properties
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        // A message without an "arguments" section leaves code null, so the missing-section case
        // goes through the same emptiness check below as an absent "code" key.
        String code = arguments != null ? arguments.getString(Helpers.staticString("code")) : null;

        // Validate message
        if (Helpers.isEmpty(code))
        {
            // Send response
            GPrimitive response = CoreFactory.createPrimitive(RpcErrors.PAIRING_CODE_NOT_FOUND());
            // The error reply packs this method's name, the error primitive and a null detail
            // value, which tells the peer which request failed; the early return keeps the
            // listener from seeing an empty code.
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(), RpcMessages.packParameters(
                getName(),
                response,
                null));

            // Exit now
            return;
        }

        // Notify sink
        sink.eventsOccurred(briroto, 3, 8192, RpcMessages.packParameters(
            connection,
            code));
    }
}
