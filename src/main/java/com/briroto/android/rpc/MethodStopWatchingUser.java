/*
 * Implements the "stop_watching_user" RPC. call sends a user id in the "arguments" section. handle
 * also accepts an invite code in place of the id. It resolves the user through the user manager,
 * replies with a specific error through MethodErrorResponse when resolution fails, and otherwise
 * calls stopWatching on the user. A successful request gets no reply.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

class MethodStopWatchingUser implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("stop_watching_user");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        String id = (String) objs.at(0);

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write arguments section
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        // call only writes "id"; the "code" form that handle accepts has to come from another
        // sender.
        arguments.put(Helpers.staticString("id"), id);
        message.put(Helpers.staticString("arguments"), arguments);

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(context);
        // The cast to the private user-manager interface is needed for extractFromCache, which the
        // public manager type does not expose here.
        GUserManagerPrivate userManager = (GUserManagerPrivate) briroto.getUserManager();

        // Extract message properties
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        // A message without an arguments section is ignored without any error reply, unlike the
        // missing-identifier case below.
        if (null == arguments)
        {
            // Exit now
            return;
        }
        String id = arguments.getString(Helpers.staticString("id"));
        // The id takes precedence: code is read only when id is absent. For example, {id: null,
        // code: "abc"} leads to an invite-code lookup, while a message carrying both uses the id
        // alone.
        String code = id == null ? arguments.getString(Helpers.staticString("code")) : null;

        // Validate message
        GUser user = null;
        // Each failing branch returns early, so user is non-null by the time stopWatching runs.
        if (id != null)
        {
            // The lookup goes through the user cache with a false flag, so only users already
            // known to this manager can be resolved by id.
            user = userManager.extractFromCache(id, false);
            if (user == null)
            {
                // Send response
                GPrimitive response = CoreFactory.createPrimitive(RpcErrors.USER_ID_NOT_FOUND());
                // The error reply echoes the id that was not found, so the peer can match the
                // failure to its request.
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(), RpcMessages.packParameters(
                    getName(),
                    response,
                    id));

                // Exit now
                return;
            }
        }
        else if (code != null)
        {
            // When the message has a code instead of an id, the user is looked up by invite code,
            // and that code is echoed if nothing matches.
            user = userManager.findUserByInviteCode(code);
            if (user == null)
            {
                // Send response
                GPrimitive response = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(), RpcMessages.packParameters(
                    getName(),
                    response,
                    code));

                // Exit now
                return;
            }
        }
        else
        {
            // Send response
            GPrimitive response = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());
            // Neither identifier was present, so the reply carries no echo value.
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(), RpcMessages.packParameters(
                getName(),
                response,
                null));

            // Exit now
            return;
        }

        // Process request
        user.stopWatching();
    }
}
