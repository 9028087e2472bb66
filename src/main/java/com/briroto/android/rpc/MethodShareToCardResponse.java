/*
 * Reports the result of a share-to-card request. call writes "success", or "failed" with a reason,
 * into the body. handle passes the whole body to the event sink as type 2 with detail 33554432,
 * and the listener reads the result from there.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodShareToCardResponse implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        // Callers pass the error as the only element.
        String error = (args != null && args.length() > 0) ? ((GPrimitive)args.at(0)).getString() : null;

        // Example: null or empty args give result "success"; args holding a primitive with
        // "invalid_access" give result "failed" and reason "invalid_access".
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        if (error != null) {
            body.put(Helpers.staticString("result"), Helpers.staticString("failed"));
            body.put(Helpers.staticString("reason"), error);
        } else {
            body.put(Helpers.staticString("result"), Helpers.staticString("success"));
        }
        message.put(Helpers.staticString("body"), body);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return name();
    }

    /**
     * Static, so senders can refer to this method without an instance, as MethodShareToCard does.
     */
    public static String name()
    {
        return Helpers.staticString("share_to_card_response");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GEventListener eventSink = RpcMessages.consumerUnpackSink(args);

        GPrimitive body = message.get(Helpers.staticString("body"));
        // A message without a body raises no event.
        if (null == body) {
            return;
        }

        eventSink.eventsOccurred(null, 2, 33554432, body);
    }
}
