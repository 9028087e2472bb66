/*
 * Implements the "stop_sharing_to_card" RPC. call sends a card's id in the "body" section. handle
 * looks the card up through the card manager, stops sharing it, and replies through
 * MethodStopSharingToCardResponse. That reply carries an "invalid_access" primitive when no card
 * matches, and no parameters on success.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GBriroto;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodStopSharingToCard implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("stop_sharing_to_card");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> objs)
    {
        // Extract message properties
        GCard card = (GCard) objs.at(0);

        // Build message
        GPrimitive message = RpcMessages.createMessage(getName());

        // Write body section
        GPrimitive body = CoreFactory.createPrimitive(2);
        // Only the card id travels over the wire; the receiver resolves it back to its own card
        // object.
        String card_id = card.getId();
        body.put(Helpers.staticString("card_id"), card_id);
        message.put(Helpers.staticString("body"), body);

        // Send message
        gateway.sendData(connection, message);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> context)
    {
        // Extract context objects
        GBriroto briroto = RpcMessages.providerUnpackBriroto(context);

        // Extract message properties
        GPrimitive body = message.get(Helpers.staticString("body"));
        String cardId = body.getString(Helpers.staticString("card_id"));

        // Validate message
        GCard card = briroto.getCardManager().findCardByCardId(cardId);
        // An unknown id stops processing before stopSharing runs, so a failed lookup leaves every
        // card untouched and only the error reply goes out.
        if (card == null)
        {
            // Send response
            GPrimitive response = CoreFactory.createPrimitive(Helpers.staticString("invalid_access"));
            // The single packed primitive becomes the error string in
            // MethodStopSharingToCardResponse.call, which turns it into result "failed" with
            // reason "invalid_access".
            connection.getProtocol().call(gateway, connection, MethodStopSharingToCardResponse.name(), RpcMessages.packParameters(
                response));

            // Exit now
            return;
        }

        // Process request
        card.stopSharing();

        // Send response
        connection.getProtocol().call(gateway, connection, MethodStopSharingToCardResponse.name(), null);
    }
}
