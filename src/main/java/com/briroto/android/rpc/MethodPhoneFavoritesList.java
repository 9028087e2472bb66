package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GPhoneFavorite;
import com.briroto.android.lib.GTicketPrivate;

/**
 * RPC method that sends the provider's phone favorites to a consumer as a list of tickets.
 */
class MethodPhoneFavoritesList implements GRpcMethod
{
	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		// Get the list of phone favorites
		GArray favs = (GArray)arguments.at(1);

		// Convert all phone favorites to tickets
		int count = favs.length();
		GVector<GTicket> tickets = new GVector<GTicket>(count);
		for (int ii=0; ii<count; ++ii)
		{
			GPhoneFavorite fav = (GPhoneFavorite)favs.at(ii);
			GTicketPrivate ticket = (GTicketPrivate)fav.toTicket();
			ticket.setName(fav.getName());
			// Each favorite becomes a ticket lasting 30 minutes: 30 * 60000 ms = 1,800,000 ms.
			ticket.setDuration(30*60000L);
			tickets.addElement(ticket);
		}

		// If no tickets, no need to send an empty list
		if (0 == tickets.length())
		{
			// An empty favorites array produces no message at all, so the consumer receives
			// nothing rather than an empty list.
			return;
		}

		GPrimitive request = RpcMessages.createMessage(getName());

		// The body consists of a list of tickets
		GPrimitive body = CoreFactory.createPrimitive(1);
		MessageTicket.encodeTickets(tickets, body);
		request.put(Helpers.staticString("body"), body);

		// Send out!
		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return Helpers.staticString("phone_favorites_list");
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		// Get the sink, so the tickets can be delivered to our handler
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);

		// The body consists of a list of tickets
		GPrimitive body = message.get(Helpers.staticString("body"));
		GVector<GTicket> tickets = new GVector<GTicket>();
		MessageTicket.decodeTickets(tickets, body);
		// The tickets are delivered together as one event; the list may be empty if the body holds
		// none.
		consumer.eventsOccurred(null, 2, 4, tickets);
	}
}
