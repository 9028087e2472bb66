/*
 * Handles the "ticket_invite_response" message on the provider side, reusing
 * MethodRequestInviteResponse for the rest of its behaviour. It requires a code, reduces the
 * "action" or "accepted" field to a single boolean, and notifies the listener with event 3 / 2
 * along with the arguments it has rewritten.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodTicketInviteResponse extends MethodRequestInviteResponse
{
    @Override
    public String getName()
    {
        return Helpers.staticString("ticket_invite_response");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(context);
        // Although this handles a response, it reads the Briroto instance and listener from the
        // provider-side context.
        GEventListener sink = RpcMessages.providerUnpackSink(context);

        // Extract message properties
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));

        // Validate message
        if (null == arguments || null == arguments.getString(Helpers.staticString("code")))
        {
            // Exit now
            return;
        }

        // Verify accepted/action
        if (!arguments.hasKey(Helpers.staticString("action")) && !arguments.hasKey(Helpers.staticString("accepted")))
        {
            // Send response
            GPrimitive response = CoreFactory.createPrimitive(RpcErrors.INVALID_ACTION());
            // A message with a code but neither "action" nor "accepted" gets an invalid-action
            // error; a missing code is instead dropped silently by the check above.
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(), RpcMessages.packParameters(
                getName(),
                response,
                null));

            // Exit now
            return;
        }

        // Extract the accepted value (primitive or boolean)
        boolean accepted = false;
        // When present, the "action" string wins: only the exact string "accepted" means true, so
        // {action: "declined"} or {action: "Accepted"} yields false even if an "accepted" flag is
        // also set.
        String accept = arguments.getString(Helpers.staticString("action"));
        if (accept != null)
        {
            accepted = accept.equals("accepted");
        }
        else if (arguments.hasKey(Helpers.staticString("accepted")))
        {
            accepted = arguments.getBool(Helpers.staticString("accepted"));
        }
        // The result is written back into "accepted", so listeners read one boolean key whichever
        // form the peer sent.
        arguments.put(Helpers.staticString("accepted"), accepted);

        // Send notification
        sink.eventsOccurred(briroto, 3, 2, arguments);
    }
}
