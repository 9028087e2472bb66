/*
 * Negotiates the protocol version when a session opens. call sends the consumer version string.
 * handle checks the version the peer sent. It then either upgrades the connection's protocol and
 * replies "ok", or replies "failure" with a reason through MethodSessionResponse and disconnects.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodSessionRequest implements GRpcMethod
{
    /**
     * The packed arguments follow MethodSessionResponse.call's layout: index 1 is the result, 2
     * the version and 3 the reason. The failure response is sent first, and then the connection is
     * dropped.
     */
    private static void abortConnection(GMessageGateway handler, GConnection connection, GBrirotoPrivate briroto, String reason)
    {
        GArray<Object> args = RpcMessages.packParameters(briroto, Helpers.staticString("failure"), Helpers.staticString("unknown"), reason);
        (new MethodSessionResponse()).call(handler, connection, args);
        handler.disconnect(connection);
    }

    private static void confirmUpgrade(GMessageGateway handler, GConnection connection, GBrirotoPrivate briroto)
    {
        // Only the instance and the result are packed, so the response carries neither a version
        // nor a reason.
        GArray<Object> args = RpcMessages.packParameters(briroto, Helpers.staticString("ok"));
        (new MethodSessionResponse()).call(handler, connection, args);
    }

    private static void upgradeConnection(GMessageGateway handler, GConnection connection, GBrirotoPrivate briroto, double version)
    {
        // A version above the provider's is rejected without trying an upgrade. A version at or
        // below it is offered to the protocol, and a refused upgrade is answered with
        // INVALID_VERSION instead.
        if (version > RpcConstants.PROVIDER_PROTOCOL_VERSION_DOUBLE()) {
            abortConnection(handler, connection, briroto, RpcConstants.VERSION_NOT_SUPPORTED());
        } else if (connection.getProtocol().upgrade(version)) {
            confirmUpgrade(handler, connection, briroto);
        } else {
            abortConnection(handler, connection, briroto, RpcConstants.INVALID_VERSION());
        }
    }

    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("version"), RpcConstants.CONSUMER_PROTOCOL_VERSION_STRING());
        message.put(Helpers.staticString("arguments"), arguments);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("session_request");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(args);

        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        // A missing arguments map or a missing version string both end the session with
        // INVALID_ARGUMENTS.
        if (null == arguments) {
            abortConnection(handler, connection, briroto, RpcConstants.INVALID_ARGUMENTS());
            return;
        }

        String versionString = arguments.getString(Helpers.staticString("version"));
        if (null == versionString) {
            abortConnection(handler, connection, briroto, RpcConstants.INVALID_ARGUMENTS());
            return;
        }

        // Example: "1.5" converts to 1.5 and goes on to the upgrade. A value of 0.9 is below 1.0,
        // and a NaN result is also rejected; both are answered with INVALID_VERSION.
        double version = Helpers.toDouble(versionString);
        if (Double.isNaN(version) || 1.0 > version) {
            abortConnection(handler, connection, briroto, RpcConstants.INVALID_VERSION());
            return;
        }

        upgradeConnection(handler, connection, briroto, version);
    }
}
