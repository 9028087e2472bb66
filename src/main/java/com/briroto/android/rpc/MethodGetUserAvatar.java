/*
 * Implements the get_user_avatar RPC in both directions. call sends a request carrying a user id.
 * On the providing side, handle finds the user and replies later with their avatar. handle looks
 * the user up by id in the user manager cache or, when no id is given, by invite code, and any
 * lookup failure is answered with a MethodErrorResponse call through the connection's protocol.
 * Once the user is found, the avatar image goes to ImageLoader, and the nested LoadListener sends
 * the reply through MethodUserAvatar only after loading finishes.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GUserManagerPrivate;

class MethodGetUserAvatar implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  get_user_avatar(id)
        return Helpers.staticString("get_user_avatar");
    }

    /**
     * Only an id is ever sent from this side, although the handler also accepts a code key;
     * parameters.at(0) must be a String or the cast throws.
     */
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) 
    {
        // Parameters
        String id = (String)parameters.at(0);

        // Message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("id"), id); 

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
        // A message without an arguments dictionary is dropped with no error reply.
        if (arguments == null)
            return;

        // Find the user
        GUser user;
        String id = arguments.getString(Helpers.staticString("id"));
        // An id takes precedence: when both id and code are present, the code is never read.
        if (id != null)
        {
            user = manager.extractFromCache(id, false);
            if (user == null)
            {
                // Not found
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.USER_ID_NOT_FOUND());
                // The error call carries the method name, the error code primitive and the unknown
                // id, so the peer can tell which lookup failed.
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, id));
                return;
            }
        }
        else
        {
            String code = arguments.getString(Helpers.staticString("code"));
            // Neither key is present, so the reply is CODE_OR_ID_REQUIRED with a null detail
            // value.
            if (code == null)
            {
                // Invalid parameters
                GPrimitive params = CoreFactory.createPrimitive(RpcErrors.CODE_OR_ID_REQUIRED());
                connection.getProtocol().call(gateway, connection, MethodErrorResponse.name(),
                    RpcMessages.packParameters(getName(), params, null));
                return;
            }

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

        // Try to find data for the avatar
        GImage image = user.getAvatar();
        // The reply is deferred to the listener, so handle returns before the avatar is sent.
        ImageLoader.load(image, new LoadListener(gateway, connection, briroto, user));
    }

    /**
     * Keeps the request's gateway, connection, briroto and user so the reply can be built when the
     * load callback fires.
     */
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

        private void send()
        {
            MethodUserAvatar converter = new MethodUserAvatar();
            GArray<Object> parameters = RpcMessages.packParameters(_briroto, _user);
            converter.call(_gateway, _connection, parameters);
        }

        /**
         * The loaded image is not passed on; MethodUserAvatar gets only briroto and user and
         * builds the reply from them.
         */
        @Override
        public void imageLoaded(GImage image)
        {
            // Send user avatar (if any)
            send();
        }

        private GBrirotoPrivate _briroto;
        private GConnection _connection;
        private GMessageGateway _gateway;
        private GUser _user;
    }
}
