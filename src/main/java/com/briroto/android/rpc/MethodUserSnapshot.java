package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

/**
 * Implements "user_snapshot". It sends a user id, an optional nickname and an encoded snapshot
 * image.
 */
class MethodUserSnapshot implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("user_snapshot");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        GUser user = (GUser) objs.at(1);
        // objs.at(1) must be the GUser and objs.at(2) the GImage snapshot.
        GImage snapshot = (GImage) objs.at(2);
        String name = user.getNickname();

        // Get snapshot
        GDrawable snapshotDrawable = snapshot.getDrawable();
        String encodedImageString = MessageImage.encodeImage(snapshotDrawable);

        // See if the snapshot could be encoded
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
        // The name key is omitted when the user has no nickname, so receivers must allow it to be
        // absent.
        if (name != null)
            body.put(Helpers.staticString("name"), name);

        // Write snapshot
        GPrimitive image = CoreFactory.createPrimitive(2);
        MessageImage.encodeImage(encodedImageString, image);

        // Write body and send data
        body.put(Helpers.staticString("snapshot"), image);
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

        // Extract name
        String name = body.getString(Helpers.staticString("name"));

        // Extract snapshot section
        GPrimitive snapshot = body.get(Helpers.staticString("snapshot"));
        if (null == snapshot)
        {
            // Exit now
            return;
        }

        // Decode image string
        String imageData = snapshot.getString(Helpers.staticString("data"));
        // A snapshot whose data fails to decode drops the message without notifying the sink.
        GDrawable drawable = MessageImage.decodeImage(imageData);

        // See if we got a drawable
        if (null == drawable)
        {
            // No, exit now
            return;
        }

        // Build user object and attach the snapshot image as context
        GUserPrivate user = LibFactory.createUser();
        user.setId(id);
        // The nickname is set even when null, leaving the fresh user's nickname unset.
        user.setNicknameCore(name);
        // The drawable travels as context under KEY_USER_SNAPSHOT_IMAGE rather than as the user's
        // avatar.
        user.associateContext(RpcConstants.KEY_USER_SNAPSHOT_IMAGE, drawable);

        // Send notification
        sink.eventsOccurred(null, 2, 131072, user);
    }
}
