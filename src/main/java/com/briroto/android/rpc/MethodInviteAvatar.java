/*
 * Pushes an invite's avatar image to a client and, on the receiving side, rebuilds the invite with
 * that image. call compresses the avatar drawable into a string and sends it, together with the
 * encoded invite fields, under a body key. handle decodes both and attaches the image to a new
 * invite. It then caches the image under the URI from getInviteAvatarUri and reports an invite
 * update event to the component.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.BrirotoTools;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GImagePrivate;
import com.briroto.android.lib.GInvitePrivate;

class MethodInviteAvatar implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  invite_avatar(invite, image)
        //  Notify client of invite's avatar
        return Helpers.staticString("invite_avatar");
    }

    public static String getInviteAvatarUri(GInvite invite)
    {
        StringBuilder s = new StringBuilder(128);
        s.append("invite://");
        s.append(BrirotoTools.inviteTypeEnumToString(invite.getType()));

        String address = invite.getAddress();
        if (!Helpers.isEmpty(address))
        {
            s.append('/');
            s.append(address);
        }

        s.append("/avatar");
        return s.toString();
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) 
    {
        // Parameters
        GInvitePrivate invite = (GInvitePrivate)parameters.at(1);

        // Check image
        GImage image = invite.getAvatar();
        if (image == null)
            return;

        // Compress image 
        String compressed = MessageImage.encodeImage(image.getDrawable());
        if (compressed == null)
            return;

        // Build a message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Arguments (dictionary)
        GPrimitive arguments = CoreFactory.createPrimitive(2);

        // Encode invite object
        MessageTicket.encodeInvite(invite, arguments);

        // Encode image
        GPrimitive avatar = CoreFactory.createPrimitive(2);
        // Compression already ran before the message was built, so a failed encoding sends
        // nothing; only the resulting string is stored in the avatar dictionary here.
        MessageImage.encodeImage(compressed, avatar);
        arguments.put(Helpers.staticString("avatar"), avatar);

        // Attach arguments
        message.put(Helpers.staticString("body"), arguments);  

        // Send data
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects) 
    {
        // Extract listener
        GRpcComponent component = (GRpcComponent)RpcMessages.consumerUnpackSink(objects);

        // Extract arguments 
        GPrimitive arguments = message.get(Helpers.staticString("body"));
        if (arguments == null)
            return;

        // Allocate invite
        GInvitePrivate invite = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
        // Invite fields are decoded before the cache URI is built below, so the cache key uses the
        // received type and address.
        MessageTicket.decodeInvite(invite, arguments);

        // Check avatar
        GPrimitive avatar = arguments.get(Helpers.staticString("avatar"));
        // An invite without an avatar, or with data that cannot be decoded, is dropped without
        // caching or notifying anyone.
        if (avatar == null)
            return;

        // Decode image
        String data = avatar.getString(Helpers.staticString("data"));
        GDrawable drawable = MessageImage.decodeImage(data);
        if (drawable == null)
            return;

        // Attach image to invite
        GImagePrivate image = (GImagePrivate)BrirotoFactory.createImage(drawable);
        image.setState(2);
        // The image is attached to the invite before caching and notifying, so the event carries
        // the invite together with its avatar.
        invite.setAvatar(image);

        // Cache image
        component.getObjectCache(connection).cache(getInviteAvatarUri(invite), image);

        // Inform on invite update
        component.eventsOccurred(null, 2, 32, invite);
    }
}
