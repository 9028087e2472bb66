/*
 * Variant of the location_update method under the same RPC name. It differs from
 * MethodLocationUpdate only in encoding the track with MessageTrack.encodeTrackLegacy; the body
 * layout and the checks on receipt are the same.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodLocationUpdateLegacy implements GRpcMethod
{
    @Override
    public String getName()
    {
        //  location_update(update)
        return Helpers.staticString("location_update");
    }
    
    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> parameters) 
    {
        // Extract ticket, invite code & user id
        GTicket info = (GTicket)parameters.at(1);
        String code = (String)parameters.at(2);
        // Same parameter layout as the current variant: ticket at index 1, code at 2, id at 3; a
        // null ticket means nothing is sent.
        String id = (String)parameters.at(3);
        if (info == null)
            return;

        // Encode location track (array)
        GPrimitive encoded = CoreFactory.createPrimitive(1);
        // Only the track encoding differs; the code, id and track keys in the body are unchanged,
        // and handle below checks only that keys exist, not the track format.
        MessageTrack.encodeTrackLegacy(info, encoded);
        if (encoded == null)
            return;

        // Build a message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Arguments (dictionary)
        GPrimitive body = CoreFactory.createPrimitive(2);

        // Attach invite code
        if (code != null)
        {
            body.put(Helpers.staticString("code"), code);
        }

        // Attach user id
        if (id != null)
        {
            body.put(Helpers.staticString("id"), id);
        }

        // Attach encoded track
        body.put(Helpers.staticString("track"), encoded);

        // Attach body
        message.put(Helpers.staticString("body"), body); 

        // Send data
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> objects) 
    {
        // Extract listener
        GEventListener component = RpcMessages.consumerUnpackSink(objects);

        // Extract arguments
        GPrimitive body = message.get(Helpers.staticString("body"));
        if (body == null)
            return;

        // Extract user id and invite code
        String id = body.getString(Helpers.staticString("id"));
        String code = body.getString(Helpers.staticString("code"));
        // Updates that carry neither an id nor a code are ignored.
        if (id == null && code == null)
            return;

        // Check for track specifics 
        GPrimitive track = body.get(Helpers.staticString("track"));
        // Without a track key the update is dropped; otherwise the body is passed to the listener
        // unchanged.
        if (track == null)
            return;

        // Inform on updated location
        component.eventsOccurred(null, 2, 524288, body);
    }
}
