package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Implements "user_avatar". The sender encodes the user's avatar drawable; the receiver rebuilds a
 * minimal user carrying it.
 */
class MethodUserAvatar implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("user_avatar");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        GUser user = (GUser) objs.at(1);

        // Get avatar
        GImage avatar = user.getAvatar();
        GDrawable avatarDrawable = avatar.getDrawable();
        String encodedImageString = MessageImage.encodeImage(avatarDrawable);

        // See if the user object has an avatar
        if (encodedImageString == null)
        {
            // No, exit now
            return;
        }

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write body section
        GPrimitive body = CoreFactory.createPrimitive(2);
        body.put(Helpers.staticString("id"), user.getId());

        // Write avatar
        GPrimitive image = CoreFactory.createPrimitive(2);
        // The already encoded string is written into the image primitive, so encoding is not
        // repeated.
        MessageImage.encodeImage(encodedImageString, image);

        // Write body and send data
        body.put(Helpers.staticString("avatar"), image);
        message.put(Helpers.staticString("body"), body);

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GEventListener sink = RpcMessages.consumerUnpackSink(context);

        // Extract body section
        GPrimitive body = message.get(Helpers.staticString("body"));

        // Validate message
        if (null == body)
        {
            // Exit now
            return;
        }

        // Extract user id
        String id = body.getString(Helpers.staticString("id"));
        if (null == id)
        {
            // Exit now
            return;
        }

        // Extract avatar section
        GPrimitive avatar = body.get(Helpers.staticString("avatar"));
        if (null == avatar)
        {
            // Exit now
            return;
        }

        // Decode image string
        String imageData = avatar.getString(Helpers.staticString("data"));
        GDrawable drawable = MessageImage.decodeImage(imageData);

        // See if we got a drawable
        if (null == drawable)
        {
            // No, exit now
            return;
        }

        // Build user object
        GUserPrivate user = LibFactory.createUser();
        user.setId(id);

        // Attach avatar image
        GImagePrivate userAvatar = (GImagePrivate) user.getAvatar();
        userAvatar.setDrawable(drawable);
        // The avatar state is set explicitly along with the drawable before the user is handed
        // out.
        userAvatar.setState(2);

        // Send notification
        sink.eventsOccurred(null, 2, 262144, user);
    }
}
