/*
 * Sends every card held by the card manager as one message body and, on receipt, decodes the body
 * into a vector of cards for the consumer sink. call and handle are the two ends of the same
 * cards_list message, and MessageCard does the encoding and decoding in both directions.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class MethodCardsList implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(p);
        
        GArray<GCard> cards = briroto.getCardManager().getCards();
        
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(1);
        MessageCard.encodeCards(cards, body);
        msg.put(Helpers.staticString("body"), body);
        
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("cards_list");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GVector<GCard> cards = new GVector<GCard>();
        GPrimitive body = msg.get(Helpers.staticString("body"));
        // The vector is created before this check but discarded when the body is missing, so the
        // sink is not called at all rather than being given an empty list.
        if (body == null)
        {
            return;
        }
        MessageCard.decodeCards(cards, body);
        
        sink.eventsOccurred(null, 2, 8388608, cards);
    }
}
