/*
 * Asks the peer to start sharing a ticket to one of its cards. call sends the card's id and the
 * ticket, encoded with MessageCard, inside "body". handle looks up the card, decodes the ticket,
 * wraps it with a card ticket builder and starts sharing. Each outcome is answered through
 * MethodShareToCardResponse: an error code for an unknown card, a missing ticket or a refused
 * start, and null parameters on success.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodShareToCard implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        // Expects the card at index 0 and the ticket at index 1.
        GCard card = (GCard)args.at(0);
        GTicket ticket = (GTicket)args.at(1);
        GPrimitive data = CoreFactory.createPrimitive(2);
        MessageCard.encodeTicket(ticket, data);
        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive body = CoreFactory.createPrimitive(2);
        body.put(Helpers.staticString("card_id"), card.getId());
        body.put(Helpers.staticString("ticket"), data);
        message.put(Helpers.staticString("body"), body);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("share_to_card");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GBriroto briroto = RpcMessages.providerUnpackBriroto(args);

        GPrimitive body = message.get(Helpers.staticString("body"));
        String cardId = body.getString(Helpers.staticString("card_id"));
        // An id that matches no card is answered with invalid_access before the ticket entry is
        // read.
        GCard card = briroto.getCardManager().findCardByCardId(cardId);
        if (null == card) {
            GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("invalid_access"));
            connection.getProtocol().call(handler, connection, MethodShareToCardResponse.name(), RpcMessages.packParameters(error));
            return;
        }

        GPrimitive data = body.get(Helpers.staticString("ticket"));
        if (null == data) {
            GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("invalid_arguments"));
            connection.getProtocol().call(handler, connection, MethodShareToCardResponse.name(), RpcMessages.packParameters(error));
            return;
        }

        GTicketPrivate rted = LibFactory.createTicket(false);
        MessageCard.decodeTicket(rted, data);

        GCardTicketBuilder cardBuilder = BrirotoFactory.createCardTicketBuilder(1);
        cardBuilder.setTicket(rted);

        // When startSharing returns false, the reply is failed_to_create_ticket and the decoded
        // ticket is not used further.
        if (!card.startSharing(cardBuilder.getCardTicket())) {
            GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("failed_to_create_ticket"));
            connection.getProtocol().call(handler, connection, MethodShareToCardResponse.name(), RpcMessages.packParameters(error));
            return;
        }

        // Null parameters make MethodShareToCardResponse.call send the result "success".
        connection.getProtocol().call(handler, connection, MethodShareToCardResponse.name(), null);
    }
}
