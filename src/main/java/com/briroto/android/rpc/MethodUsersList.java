/*
 * Implements the "users_list" RPC. call picks either the standalone users or all users from the
 * user manager, encodes them with MessageUser together with the current Briroto time, and sends
 * them in "body". handle decodes that body into a new vector and passes it to the consumer-side
 * listener as event 2 / 65536.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class MethodUsersList implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("users_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract context objects
        GBriroto briroto = RpcMessages.providerUnpackBriroto(objs);

        // Extract message properties
        String filter = ((GPrimitive) objs.at(1)).getString();
        // Parameters are positional: index 0 is the Briroto instance, index 1 is a string filter
        // primitive and index 2 is a boolean primitive for include_whitelisted.
        boolean include_whitelisted = ((GPrimitive) objs.at(2)).getBool();

        // Get user list
        GArray<GUser> list = filter.equals("standalone") ? briroto.getUserManager().getStandaloneUsers() : briroto.getUserManager().getUsers();

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write body section
        GPrimitive body = CoreFactory.createPrimitive(1);
        // include_whitelisted and the Briroto time are passed to the encoder, which decides per
        // user what goes into the body.
        MessageUser.encodeUsers(list, body, include_whitelisted, briroto.getTime());
        message.put(Helpers.staticString("body"), body);

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GEventListener sink = RpcMessages.consumerUnpackSink(context);

        // Build user list
        GVector<GUser> users = new GVector<GUser>();

        // Extract body section
        GPrimitive body = message.get(Helpers.staticString("body"));
        // A missing body means no notification is sent, so listeners do not receive an empty list
        // in that case.
        if (null == body)
        {
            return;
        }

        // Decode users
        MessageUser.decodeUsers(users, body);

        // Send notification
        sink.eventsOccurred(null, 2, 65536, users);
    }
}
