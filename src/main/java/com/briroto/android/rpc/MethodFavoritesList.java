/*
 * Transfers the favorites list, including optional preview images. encodeFavorites writes each
 * favorite ticket as an unkeyed entry and, when the ticket carries a drawable under context key
 * 983041, adds its encoded image under preview. decodeFavorites reverses this, creating tickets
 * and reattaching decoded previews under the same key. call sends the encoded list, and handle
 * passes the decoded vector to the consumer sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodFavoritesList implements GRpcMethod
{
    /**
     * Appends to the vector in body order; a null primitive adds nothing, so the sink then
     * receives an empty vector.
     */
    public static void decodeFavorites(GVector<GTicket> favorites, GPrimitive primitive)
    {
        if (primitive == null) {
            return;
        }

        int length = primitive.size();
        for (int ii = 0; ii < length; ++ii)
        {
            GPrimitive primitiveFavorite = primitive.get(ii);
            GTicketPrivate favorite = LibFactory.createTicket(false);
            MessageTicket.decodeTicket(favorite, primitiveFavorite);
            // The ticket is added to the vector before its preview is handled, so a favorite whose
            // image fails to decode is still listed, only without a preview.
            favorites.addElement(favorite);

            //  Check for and handle preview image.
            GPrimitive preview = primitiveFavorite.get(Helpers.staticString("preview"));
            if (preview != null) {
                // The encoded image text is read from the preview's data entry; a null result from
                // decoding leaves the ticket with no preview context.
                GDrawable drawable = MessageImage.decodeImage(preview.getString(Helpers.staticString("data")));
                if (drawable != null) {
                    //  Context key for the preview image.
                    favorite.associateContext(983041L, drawable);
                }
            }
        }
    }

    public static void encodeFavorites(GBrirotoPrivate briroto, GPrimitive primitive)
    {
        GArray<GTicket> favorites = briroto.getFavoritesManager().getFavorites();
        int length = favorites.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GTicket favorite = favorites.at(ii);
            GPrimitive primitiveFavorite = CoreFactory.createPrimitive(2);
            MessageTicket.encodeTicket(favorite, primitiveFavorite);
            primitive.put(primitiveFavorite);

            //  Check if ticket has a preview image attached.
            GDrawable preview = (GDrawable)favorite.getContext(983041L);
            if (preview != null)
            {
                //  Encode image.
                String data = MessageImage.encodeImage(preview);

                //  Create new image container.
                if (data != null)
                {
                    // The image is encoded to a string first and only then placed in its own
                    // container, so a preview that fails to encode leaves the entry without a
                    // preview key instead of an empty one.
                    GPrimitive primitivePreview = CoreFactory.createPrimitive(2);
                    MessageImage.encodeImage(data, primitivePreview);
                    primitiveFavorite.put(Helpers.staticString("preview"), primitivePreview);
                }
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(p);
        
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        encodeFavorites(briroto, body);
        msg.put(Helpers.staticString("body"), body);
        
        gateway.sendData(connection, msg);
    }
    
    @Override
    public String getName()
    {
        return Helpers.staticString("favorites_list");
    }
    
    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GVector<GTicket> favorites = new GVector<GTicket>();
        decodeFavorites(favorites, msg.get(Helpers.staticString("body")));

        sink.eventsOccurred(null, 2, 8, favorites);
    }
}
