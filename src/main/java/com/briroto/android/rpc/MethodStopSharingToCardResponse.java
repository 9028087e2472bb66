/*
 * Builds and consumes the reply to "stop_sharing_to_card". call writes a "body" section with a
 * "result" of "success" or "failed", plus a "reason" when it failed. handle passes that body
 * unchanged to the consumer-side listener.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodStopSharingToCardResponse implements GRpcMethod
{
    /**
     * The static name lets MethodStopSharingToCard address this reply without creating an
     * instance.
     */
    public static String name()
    {
        return Helpers.staticString("stop_sharing_to_card_response");
    }

    @Override
    public String getName()
    {
        return name();
    }

    /**
     * objs is either null or empty for success, or holds a GPrimitive whose string is the failure
     * reason at index 0.
     */
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        String error = objs != null && objs.length() > 0 ? ((GPrimitive) objs.at(0)).getString() : null;

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write body section
        GPrimitive body = CoreFactory.createPrimitive(2);
        // Example: parameters holding "invalid_access" yield result "failed" and reason
        // "invalid_access", while null parameters yield only result "success".
        if (error != null)
        {
            body.put(Helpers.staticString("result"), Helpers.staticString("failed"));
            body.put(Helpers.staticString("reason"), error);
        }
        else
        {
            body.put(Helpers.staticString("result"), Helpers.staticString("success"));
        }
        message.put(Helpers.staticString("body"), body);

        // Send message
        gateway.sendData(connection, message);
    }

    /**
     * A reply without a body is dropped silently; otherwise the body goes to the listener as event
     * 2 / 33554432 with a null Briroto argument.
     */
    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GEventListener sink = RpcMessages.consumerUnpackSink(context);

        // Extract message properties
        GPrimitive body = message.get(Helpers.staticString("body"));

        // Validate message
        if (null == body)
        {
            // Exit now
            return;
        }

        // Send notification
        sink.eventsOccurred(null, 2, 33554432, body);
    }
}
