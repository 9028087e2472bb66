/*
 * Implements get_user_snapshot. call sends a user id with the requested snapshot width, height and
 * follow values. handle finds the user, asks the briroto object for an invite snapshot image and
 * replies once the image has loaded. Lookup prefers an invite code; with only an id, the user
 * comes from the cache and the code comes from the user's active ticket. Several cases end the
 * request with no reply: a missing arguments dictionary, a user without an active ticket, a
 * missing snapshot dictionary or a null image. Unknown or missing code and id, and incomplete
 * snapshot data, are answered through MethodErrorResponse.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

class MethodGetUserSnapshot implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  get_user_snapshot(id, snapshot)
        return Helpers.staticString("get_user_snapshot");
    }

    /**
     * Expects parameters in the order id, width, height, follow; the three snapshot values are
     * stored as given in a nested snapshot dictionary under arguments.
     */
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters)
    {
        // Parameters
        String id = (String)parameters.at(0);
        GPrimitive width = (GPrimitive)parameters.at(1);
        GPrimitive height = (GPrimitive)parameters.at(2);
        GPrimitive follow = (GPrimitive)parameters.at(3);

        // Message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("id"), id);

        // Snapshot
        GPrimitive snapshot = CoreFactory.createPrimitive(2);
        snapshot.put(Helpers.staticString("width"), width);
        snapshot.put(Helpers.staticString("height"), height);
        snapshot.put(Helpers.staticString("follow"), follow);
        arguments.put(Helpers.staticString("snapshot"), snapshot);

        // Attach arguments
        message.put(Helpers.staticString("arguments"), arguments);  

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects)
    {
        // Extract briroto object
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(objects);
        GUserManagerPrivate manager = (GUserManagerPrivate)briroto.getUserManager();

        // Extract arguments
        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        if (arguments == null)
            return;

        // Find the user
        GUser user;
        String code = arguments.getString(Helpers.staticString("code"));
        // Code takes precedence here, the reverse of get_user_avatar; when a code is given, the
        // user's active ticket is not consulted.
        if (code != null)
        {
            user = manager.findUserByInviteCode(code);
            if (user == null)
            {
                // Not found
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, code));
                return;
            }
        }
        else
        {
            String id = arguments.getString(Helpers.staticString("id"));
            if (id == null)
            {
                // Invalid parameters
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, id));
                return;
            }

            user = manager.extractFromCache(id, false);
            if (user == null)
            {
                // Not found
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.USER_ID_NOT_FOUND());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, id));
                return;
            }

            // Retrieve the code of the active ticket
            GTicket ticket = user.getActive();
            // A user found by id but with no active ticket leaves code null, and the base
            // requirements check below then drops the request with no reply.
            if (ticket != null)
            {
                code = ticket.getCode();
            }
        }

        // Check for base requirements
        if (user == null || code == null)
            return;

        // Check for snapshot information
        GPrimitive snapshot = arguments.get(Helpers.staticString("snapshot"));
        // A missing snapshot dictionary ends the request silently, unlike a missing width, height
        // or follow, which is reported.
        if (snapshot == null)
            return;
        
        // Extract all required information
        GPrimitive width = snapshot.get(Helpers.staticString("width"));
        GPrimitive height = snapshot.get(Helpers.staticString("height"));
        GPrimitive follow = snapshot.get(Helpers.staticString("follow"));

        // Error check
        if (width == null || height == null || follow == null)
        {
            // Invalid parameters
            GPrimitive params = CoreFactory.createPrimitive(RpcErrors.INVALID_SNAPSHOT());
            // All three of width, height and follow must be present, even though follow is not
            // forwarded to the snapshot request.
            connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                RpcMessages.packParameters(getName(), params, null));
            return;
        }

        // Packup size parameters
        GPrimitive params = CoreFactory.createPrimitive(2);
        // Only width and height go into the size parameters for createInviteSnapshot; follow is
        // read here just to validate the request.
        params.put(Helpers.staticString("width"), width);
        params.put(Helpers.staticString("height"), height);

        // Request snapshot
        GImage image =  briroto.createInviteSnapshot(code, params, null);
        // A null image means no snapshot was produced for this code, and no reply is sent.
        if (image == null)
            return;

        // Report on image 
        ImageLoader.load(image, new LoadListener(gateway, connection, briroto, user));
    }

    private static class LoadListener implements ImageLoader.GLoadListener
    {
        public LoadListener(GMessageGateway gateway, GConnection connection, GBrirotoPrivate briroto,
                            GUser user)
        {
            _connection = connection;
            _gateway = gateway;
            _briroto = briroto;
            _user = user;
        }

        private void send(GImage image)
        {
            MethodUserSnapshot converter = new MethodUserSnapshot();
            // Unlike the avatar listener, this one packs the loaded image itself together with
            // briroto and user for MethodUserSnapshot.
            GArray<Object> parameters = RpcMessages.packParameters(_briroto, _user, image);
            converter.call(_gateway, _connection, parameters);
        }

        @Override
        public void imageLoaded(GImage image)
        {
            // Send user snapshot
            send(image);
        }

        private GBrirotoPrivate _briroto;
        private GConnection _connection;
        private GMessageGateway _gateway;
        private GUser _user;
    }
}
