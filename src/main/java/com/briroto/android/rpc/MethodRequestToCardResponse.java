/*
 * Sends the outcome of a request_to_card call, and on the other side hands the received body to
 * the consumer's sink. The body always has a result of success or failed, and a reason is added
 * only on failure.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class MethodRequestToCardResponse implements GRpcMethod
{
	public static String name()
	{
		return(Helpers.staticString("request_to_card_response"));
	}

	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		// Null arguments count as length 0, so both null and an empty array lead to a success
		// body.
		int length = (null != arguments) ? arguments.length() : 0;
		// The error string is read at index 0, so any non-empty arguments must hold it as the first
		// entry.
		String error = (length > 0) ? ((GPrimitive)arguments.at(0)).getString() : null;

		GPrimitive request = RpcMessages.createMessage(getName());

		GPrimitive body = CoreFactory.createPrimitive(2);
		if (null != error)
		{
			body.put(Helpers.staticString("result"), Helpers.staticString("failed"));
			body.put(Helpers.staticString("reason"), error);
		}
		else
		{
			body.put(Helpers.staticString("result"), Helpers.staticString("success"));
		}
		request.put(Helpers.staticString("body"), body);
		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return(name());
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);

		GPrimitive body = message.get(Helpers.staticString("body"));
		// A missing body is dropped; otherwise the raw result and reason primitive reaches the
		// sink without being interpreted.
		if (null == body)
		{
			return;
		}

		consumer.eventsOccurred(null, 2, 33554432, body);
	}
}
