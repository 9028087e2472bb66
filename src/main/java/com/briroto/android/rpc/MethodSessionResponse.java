/*
 * Carries the outcome of session negotiation back to the client. call builds a result plus an
 * optional version and reason. On "ok", handle upgrades the local protocol to the consumer
 * version, sends the connection's brand through MethodSessionInit and reports event type 1 to the
 * sink. A failure whose reason is VERSION_NOT_SUPPORTED is reported as type 2 with detail 1048576.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodSessionResponse implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        // Index 0 is not read here; callers put the instance there. Indices 2 and 3 are optional,
        // and a null at either index also leaves its key out.
        String result = (String)args.at(1);
        String version = (args.length() > 2) ? (String)args.at(2) : null;
        String reason = (args.length() > 3) ? (String)args.at(3) : null;

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("result"), result);

        if (null != version) {
            arguments.put(Helpers.staticString("version"), version);
        }

        if (null != reason) {
            arguments.put(Helpers.staticString("reason"), reason);
        }

        message.put(Helpers.staticString("arguments"), arguments);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("session_response");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GEventListener eventSink = RpcMessages.consumerUnpackSink(args);

        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (null == arguments) {
            return;
        }

        String result = arguments.getString(Helpers.staticString("result"));
        // The upgrade is applied before session_init is sent and before the sink is told of
        // success.
        if (null != result && result.equals("ok"))
        {
            connection.getProtocol().upgrade(RpcConstants.CONSUMER_PROTOCOL_VERSION_DOUBLE());
            (new MethodSessionInit()).call(handler, connection, RpcMessages.packParameters(connection.getBrand()));
            eventSink.eventsOccurred(null, 1, 1, null);
            return;
        }

        // Other failures, and a failure with no reason, produce no event.
        String reason = arguments.getString(Helpers.staticString("reason"));
        if (null == reason) {
            return;
        }

        if (reason.equals(RpcConstants.VERSION_NOT_SUPPORTED()))
        {
            eventSink.eventsOccurred(null, 2, 1048576, null);
        }
    }
}
