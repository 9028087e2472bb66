/*
 * Sends and receives pairing_response messages carrying a pairing code and the chosen action. call
 * accepts the action either as a string primitive, which is sent as is, or as a long code. A long
 * code is mapped to accepted, declined, denied or unknown. handle maps the received string back to
 * 1, 2 or 3, uses 0 for anything else, and delivers code and action to the listener.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodPairingResponse implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  pairing_response(code, action)
        return Helpers.staticString("pairing_response");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters)
    {
        // Parameters
        String conversationId = (String)parameters.at(1);
        GPrimitive action = (GPrimitive)parameters.at(2);

        // Build a new message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        // Set pairing code
        arguments.put(Helpers.staticString("code"), conversationId);

        // Set action
        switch (action.type())
        {
        // Any action primitive type other than these two cases leaves the action key out of the
        // message.
        case 32:
            // String: pass value as is
            arguments.put(Helpers.staticString("action"), action);
            break;
        case 8:
            // Long: map action code to its name
            switch ((int)action.getLong())
            {
            case 1:
                arguments.put(Helpers.staticString("action"), Helpers.staticString("accepted"));
                break;

            case 2:
                arguments.put(Helpers.staticString("action"), Helpers.staticString("declined"));
                break;

            case 3:
                arguments.put(Helpers.staticString("action"), Helpers.staticString("denied"));
                break;

            // For example, a long action of 5 is sent as unknown, which handle reads back as 0.
            default:
                // Unknown action received, use a default value
                arguments.put(Helpers.staticString("action"), Helpers.staticString("unknown"));
                break;
            }
            break;
        }

        // Attach arguments
        message.put(Helpers.staticString("arguments"), arguments); 

        // Send data through gateway
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects)
    {
        // Extract listener
        GEventListener component = RpcMessages.consumerUnpackSink(objects);

        // Extract arguments
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (arguments == null)
            return;

        // Extract code and action
        String code = arguments.getString(Helpers.staticString("code"));
        String action1 = arguments.getString(Helpers.staticString("action"));

        // Set action (0 means unknown)
        int action = 0;
        // Only exact matches count; a missing action, unknown or any other string leaves action at
        // 0.
        if (Helpers.safeEquals(Helpers.staticString("accepted"), action1))
        {
            action = 1;
        }
        else if (Helpers.safeEquals(Helpers.staticString("declined"), action1))
        {
            action = 2;
        }
        else if (Helpers.safeEquals(Helpers.staticString("denied"), action1))
        {
            // The listener receives the code and a long primitive of the action, packed in that
            // order; the code may be null.
            action = 3;
        }

        // Inform on pairing response
        component.eventsOccurred(null, 2,
                4194304,
                RpcMessages.packParameters(code, CoreFactory.createPrimitive((long)action)));
    }
}
