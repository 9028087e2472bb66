/*
 * Asks a provider to start a request on one of its cards. Call serializes the card ID, the ticket
 * and an optional list of target member IDs, and handle rebuilds a card ticket from them and
 * starts the request on the matching card. Every path in handle answers through
 * MethodRequestToCardResponse: with an error string when the card is unknown, the ticket is
 * missing or the request fails to start, and with no arguments on success.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMemberDescriptor;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCardMemberPrivate;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodRequestToCard implements GRpcMethod
{
	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		// Argument 0 is the card, argument 1 the ticket and argument 2 an array of member
		// descriptors, which may be null or empty.
		GCard card = (GCard)arguments.at(0);
		GTicket ticket = (GTicket)arguments.at(1);
		GArray devices = (GArray)arguments.at(2);

		GPrimitive ticketSer = CoreFactory.createPrimitive(2);
		MessageCard.encodeTicket(ticket, ticketSer);

		GPrimitive devicesSer = null;
		// A null or empty array produces a body with no members key, and the handler then adds no
		// card members to the builder.
		if (null != devices && devices.length() > 0)
		{
			devicesSer = CoreFactory.createPrimitive(1);
			for (int ii = 0, len = devices.length(); ii < len; ++ii)
			{
				GCardMemberDescriptor deviceDesc = (GCardMemberDescriptor)devices.at(ii);
				GPrimitive deviceSer = CoreFactory.createPrimitive(2);
				deviceSer.put(Helpers.staticString("member_id"), deviceDesc.getId());
				// Only each descriptor's ID is sent, under member_id.
				devicesSer.put(deviceSer);
			}
		}

		GPrimitive request = RpcMessages.createMessage(getName());

		GPrimitive body = CoreFactory.createPrimitive(2);
		body.put(Helpers.staticString("card_id"), card.getId());
		if (null != devicesSer)
		{
			body.put(Helpers.staticString("members"), devicesSer);
		}
		body.put(Helpers.staticString("ticket"), ticketSer);
		request.put(Helpers.staticString("body"), body);
		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return Helpers.staticString("request_to_card");
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		GBriroto briroto = RpcMessages.providerUnpackBriroto(arguments);

		GPrimitive body = message.get(Helpers.staticString("body"));
		String cardId = body.getString(Helpers.staticString("card_id"));
		GCardManager cardManager = briroto.getCardManager();
		GCard card = cardManager.findCardByCardId(cardId);
		// Errors are sent as a single string argument, which the response method reads at index 0
		// and reports as the reason.
		if (null == card)
		{
			GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("invalid_access"));
			connection.getProtocol().call(gateway, connection, MethodRequestToCardResponse.name(), RpcMessages.packParameters(error));
			return;
		}

		GCardTicketBuilder builder = BrirotoFactory.createCardTicketBuilder(2);

		GPrimitive ticketSer = body.get(Helpers.staticString("ticket"));
		if (null == ticketSer)
		{
			GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("invalid_arguments"));
			connection.getProtocol().call(gateway, connection, MethodRequestToCardResponse.name(), RpcMessages.packParameters(error));
			return;
		}
		GTicketPrivate ticket = LibFactory.createTicket(false);
		MessageCard.decodeTicket(ticket, ticketSer);
		builder.setTicket(ticket);

		GPrimitive cardMembersSer = body.get(Helpers.staticString("members"));
		if (null != cardMembersSer)
		{
			// Each list entry becomes a card member that carries only the member_id string; any
			// other fields in the entry are ignored.
			for (int ii = 0, len = cardMembersSer.size(); ii < len; ++ii)
			{
				GPrimitive deviceSer = cardMembersSer.get(ii);
				GCardMemberPrivate deviceDesc = LibFactory.createCardMember();
				deviceDesc.setId(deviceSer.getString(Helpers.staticString("member_id")));
				builder.addCardMember(deviceDesc);
			}
		}

		if (!card.startRequesting(builder.getCardTicket()))
		{
			GPrimitive error = CoreFactory.createPrimitive(Helpers.staticString("failed_to_create_request"));
			connection.getProtocol().call(gateway, connection, MethodRequestToCardResponse.name(), RpcMessages.packParameters(error));
			return;
		}

		// Null arguments make the response method report success.
		connection.getProtocol().call(gateway, connection, MethodRequestToCardResponse.name(), null);
	}
};
