/*
 * Sends one ticket across the connection as a recent_ticket message, and on the receiving side
 * rebuilds it and hands it to the event sink. The call side expects the ticket at argument 1 and a
 * boolean primitive at argument 2, which is passed through to the ticket encoder.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

class MethodRecentTicket implements GRpcMethod
{
	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		RpcMessages.providerUnpackBriroto(arguments);
		GTicket ticket = (GTicket)arguments.at(1);
		boolean discoverable = ((GPrimitive)arguments.at(2)).getBool();

		GPrimitive request = RpcMessages.createMessage(getName());

		GPrimitive body = CoreFactory.createPrimitive(2);
		// The discoverable flag is not stored here under its own key; it only goes to the encoder
		// along with the ticket.
		MessageTicket.encodeTicket(ticket, body, discoverable);
		request.put(Helpers.staticString("body"), body);
		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return Helpers.staticString("recent_ticket");
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);
		GTicketPrivate ticket = LibFactory.createTicket(false);

		GPrimitive body = message.get(Helpers.staticString("body"));
		// A message without a body is dropped silently, so the sink never receives an empty
		// ticket.
		if (null == body)
		{
			return;
		}

		MessageTicket.decodeTicket(ticket, body);
		consumer.eventsOccurred(null, 2, 4096, ticket);
	}
}
