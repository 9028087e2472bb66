/*
 * Sends the client's brand to the peer and records it on the receiving connection. call puts
 * args.at(0) under "arguments"/"brand"; handle reads it back and stores it with
 * connection.setBrand, from where MethodSendTicket copies it onto forwarded invites.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodSessionInit implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        String brand = (String)args.at(0);
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("brand"), brand);
        message.put(Helpers.staticString("arguments"), arguments);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("session_init");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        // A message missing either the arguments map or the brand is ignored without a reply, and
        // any brand set earlier stays on the connection.
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments) {
            return;
        }

        String brand = arguments.getString(Helpers.staticString("brand"));
        if (null == brand) {
            return;
        }

        connection.setBrand(brand);
    }
}
