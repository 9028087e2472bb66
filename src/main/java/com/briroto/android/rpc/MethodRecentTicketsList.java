/*
 * Sends the provider's ticket history to a consumer as a recent_tickets_list message, and on the
 * consumer side decodes the list and delivers it to the event sink. Arguments 1 and 2 are boolean
 * primitives passed to the encoder. The filtering done here drops card tickets for older consumers
 * and keeps only recent start times.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class MethodRecentTicketsList implements GRpcMethod
{
	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		GBriroto briroto = RpcMessages.providerUnpackBriroto(arguments);
		boolean showGlympses = ((GPrimitive)arguments.at(1)).getBool();
		boolean showExpired = ((GPrimitive)arguments.at(2)).getBool();
		// Consumer protocol versions below 1.6 count as legacy, so 1.5 is legacy while 1.6 is not.
		boolean isLegacy = (connection.getProtocol().getConsumerVersion() < 1.6);
		GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();

		int count = tickets.length();
		GVector<GTicket> sendTickets = new GVector<GTicket>(count);
		for (int ii=0; ii<count; ++ii)
		{
			GTicket ticket = tickets.at(ii);

			// Legacy consumers do not get card tickets
			if (isLegacy && null != ticket.getProperty(0L, Helpers.staticString("card_id")))
			{
				// This uses continue, not break, so tickets after a skipped card ticket are still
				// examined.
				continue;
			}

			// Only tickets started within the last 48 hours
			if (ticket.getStartTime() > briroto.getTime() - 48*3600000L)
			{
				// The comparison is strict: with a current time T, a ticket must start after T
				// minus 172,800,000 ms, so one started exactly 48 hours ago is excluded.
				sendTickets.addElement(ticket);
			}
			else
			{
				// Scanning stops at the first ticket outside the window, so entries after it are
				// never checked. Every recent ticket is sent only if the history is ordered newest
				// first.
				break;
			}
		}

		GPrimitive request = RpcMessages.createMessage(getName());

		GPrimitive body = CoreFactory.createPrimitive(1);
		MessageTicket.encodeTickets(sendTickets, body, showGlympses, showExpired);
		request.put(Helpers.staticString("body"), body);
		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return Helpers.staticString("recent_tickets_list");
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);
		GVector<GTicket> tickets = new GVector<GTicket>();

		GPrimitive body = message.get(Helpers.staticString("body"));
		// Without a body nothing is delivered; a body that holds no tickets still delivers an
		// empty list.
		if (null == body)
		{
			return;
		}

		MessageTicket.decodeTickets(tickets, body);
		consumer.eventsOccurred(null, 2, 2048, tickets);
	}
}
