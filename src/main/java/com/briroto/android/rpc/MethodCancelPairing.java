/*
 * Sends and receives the cancel_pairing message. call reads a string code from the first parameter
 * and sends it under "code" in the message arguments. handle reads that code back on the receiving
 * side. If the code is empty, it answers with a PAIRING_CODE_NOT_FOUND error response through the
 * connection's protocol; otherwise it passes the connection and the code to the provider sink as
 * an event.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodCancelPairing implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        String code = (String)p.at(0);

        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("code"), code);
        msg.put(Helpers.staticString("arguments"), arguments);
        
        gateway.sendData(connection, msg);
    }
    
    @Override
    public String getName() {
        return Helpers.staticString("cancel_pairing");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(p);
        GEventListener sink = RpcMessages.providerUnpackSink(p);
        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        String code = (arguments == null) ? null : arguments.getString(Helpers.staticString("code"));
        // If the arguments object is missing, code is null here, so a missing object and an empty
        // code both take the error path.
        if (Helpers.isEmpty(code)) {
            GPrimitive error = CoreFactory.createPrimitive(RpcErrors.PAIRING_CODE_NOT_FOUND());
            connection.getProtocol().call(gateway,
                                          connection,
                                          MethodErrorResponse.name(),
                                          RpcMessages.packParameters(getName(), error, null));
            return;
        }
        // This line is only reached with a non-empty code; the connection and the code are packed
        // together as the event payload.
        sink.eventsOccurred(briroto, 3, 16384, RpcMessages.packParameters(connection, code));
    }
}
