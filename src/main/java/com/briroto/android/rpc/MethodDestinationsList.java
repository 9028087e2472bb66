/*
 * Transfers the places known to the places manager as a destinations_list message.
 * encodeDestinations appends one encoded place per entry to the body in list order, and call wraps
 * that body in a message and sends it. handle rebuilds the list with decodeDestinations before
 * giving it to the consumer sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;
import com.briroto.android.lib.GPlacePrivate;

class MethodDestinationsList implements GRpcMethod
{
    /**
     * Appends to the given vector rather than replacing its contents; a null primitive leaves it
     * unchanged.
     */
    public static void decodeDestinations(GVector<GPlace> destinations, GPrimitive primitive)
    {
        if (primitive == null) {
            return;
        }
        
        int length = primitive.size();
        for (int ii = 0; ii < length; ++ii)
        {
            GPrimitive primitiveDestination = primitive.get(ii);
            // Each entry starts as a place at 0.0, 0.0 with a null third argument and is then
            // filled in from the primitive.
            GPlacePrivate destination = (GPlacePrivate)BrirotoFactory.createPlace(0.0, 0.0, null);
            MessageTicket.decodePlace(destination, primitiveDestination);
            destinations.addElement(destination);
        }
    }

    public static void encodeDestinations(GBrirotoPrivate briroto, GPrimitive primitive)
    {
        GArray<GPlace> destinations = briroto.getPlacesManager().getPlaces();
        int length = destinations.length();
        for (int ii = 0; ii < length; ++ii)
        {
            GPlace destination = destinations.at(ii);
            GPrimitive primitiveDestination = CoreFactory.createPrimitive(2);
            MessageTicket.encodePlace(destination, primitiveDestination);
            // Entries are added without keys, so the body is an ordered array that
            // decodeDestinations walks by index.
            primitive.put(primitiveDestination);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(p);
        
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        encodeDestinations(briroto, body);
        msg.put(Helpers.staticString("body"), body);
        
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("destinations_list");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GVector<GPlace> destinations = new GVector<GPlace>();
        // Unlike the card messages, a missing body is not dropped here: the sink is still called,
        // with an empty vector.
        decodeDestinations(destinations, msg.get(Helpers.staticString("body")));
        sink.eventsOccurred(null, 2, 64, destinations);
    }
}
