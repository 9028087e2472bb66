/*
 * Builds and delivers error_response messages. call takes the name of the failed method, a wrapped
 * error code and an optional invalid input, and puts each one that is non-null into the arguments.
 * The handler in MethodCancelPairing reaches it by its static name through the connection's
 * protocol. handle forwards the received arguments to the consumer sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodErrorResponse implements GRpcMethod
{
    /**
     * Static, so callers can name this method without an instance; getName returns the same value.
     */
    public static String name()
    {
        return Helpers.staticString("error_response");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        int length = p.length();
        String responseTo  = (String)p.at(0);
        String errorCode  = ((GPrimitive)p.at(1)).getString();
        // The third parameter is only read when it exists; if it is null, as the pairing handler
        // sends it, invalid_input is also left out.
        String invalidInput = (length > 2) ? (String)p.at(2) : null;

        // Build message
        GPrimitive msg = RpcMessages.createMessage(getName());
        
        // Build arguments
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        if (responseTo != null) {
            arguments.put(Helpers.staticString("response_to"), responseTo);
        }
        if (errorCode != null) {
            arguments.put(Helpers.staticString("error_code"), errorCode);
        }
        if (invalidInput != null) {
            arguments.put(Helpers.staticString("invalid_input"), invalidInput);
        }
        msg.put(Helpers.staticString("arguments"), arguments);
        
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        if (arguments == null) {
            return;
        }
        
        sink.eventsOccurred(null, 2, 2097152, arguments);
    }
}
