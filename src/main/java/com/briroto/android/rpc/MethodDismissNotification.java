/*
 * Sends a dismiss_notification message naming an invite type and a code, and passes the arguments
 * of a received message to the consumer sink. call maps the numeric invite type to a type string
 * before sending.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodDismissNotification implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        // The first parameter is not read here; the type comes from a wrapped number at index 1
        // and the code from a plain string at index 2.
        int inviteType = (int)((GPrimitive)p.at(1)).getLong();
        String code = (String)p.at(2);

        String type = null;
        if (1 == inviteType) {
            type = Helpers.staticString("ticket_invite");
        } else if (2 == inviteType) {
            type = Helpers.staticString("request_invite");
        } else {
            // Any type other than 1 or 2, for example 0, sends no message at all.
            return;
        }

        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("type"), type);
        arguments.put(Helpers.staticString("code"), code);
        msg.put(Helpers.staticString("arguments"), arguments);

        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("dismiss_notification");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GPrimitive arguments = msg.get(Helpers.staticString("arguments"));
        if (arguments == null) {
            return;
        }
        
        sink.eventsOccurred(null, 2, 32768, arguments);
    }
}
