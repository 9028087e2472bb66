/*
 * Sends one card's details and turns a received card message back into a card object. call looks
 * the card up by id in the card manager of the briroto passed first, encodes it into the message
 * body with the two include flags, and sends it; an unknown id sends nothing. handle decodes the
 * body into a fresh card and hands it to the consumer sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardPrivate;
import com.briroto.android.lib.LibFactory;

class MethodCardDetails implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(p);
        // The parameters are the briroto at 0, then wrapped primitives: card id,
        // include-notification flag, include-person flag.
        String cardId = ((GPrimitive)p.at(1)).getString();
        boolean includeNotification = ((GPrimitive)p.at(2)).getBool();
        boolean includePerson = ((GPrimitive)p.at(3)).getBool();

        GCardPrivate card = (GCardPrivate)briroto.getCardManager().findCardByCardId(cardId);
        // No error response is sent for an unknown card id; the caller simply gets no message.
        if (card == null) {
            return;
        }
        
        GPrimitive msg = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        MessageCard.encodeCard(card, body, includeNotification, includePerson);
        msg.put(Helpers.staticString("body"), body);
        
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("card_details");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GEventListener sink = RpcMessages.consumerUnpackSink(p);

        GCardPrivate card = LibFactory.createCard();
        GPrimitive body = msg.get(Helpers.staticString("body"));
        // A message without a body is dropped without notifying the sink.
        if (body == null)
        {
            return;
        }
        MessageCard.decodeCard(card, body);
        
        sink.eventsOccurred(null, 2, 16777216, card);
    }
}
