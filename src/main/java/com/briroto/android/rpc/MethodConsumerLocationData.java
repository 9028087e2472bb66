/*
 * Carries a ticket's track from one side to the other under body.track. call encodes the ticket
 * given as the first parameter through MessageTrack and sends it. handle checks that the body and
 * its track entry exist, then passes the whole body, not just the track, to the provider sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodConsumerLocationData implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GTicket ticket = (GTicket)p.at(0);
        // A null ticket ends the call without sending any message.
        if (ticket == null) {
            return;
        }
        
        GPrimitive track = CoreFactory.createPrimitive(1);
        MessageTrack.encodeTrack(ticket, track);
        if (track == null) {
            return;
        }
        
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        body.put(Helpers.staticString("track"), track);
        msg.put(Helpers.staticString("body"), body);
        
        gateway.sendData(connection, msg);
    }
    
    @Override
    public String getName() {
        return Helpers.staticString("consumer_location_data");
    }
    
    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.providerUnpackSink(p);

        GPrimitive body = msg.get(Helpers.staticString("body"));
        if (body == null) {
            return;
        }

        // Messages whose body lacks a track entry are dropped silently, so the sink only ever sees
        // bodies that carry one.
        if (body.get(Helpers.staticString("track")) == null) {
            return;
        }
        
        sink.eventsOccurred(null, 3, 4096, body);
    }
}
