/*
 * Relays the reply to an invite request. Call sends the invite code with either an accepted flag
 * or an action value, and handle checks the reply and passes the arguments object, along with
 * briroto, to the provider's sink. Replies without a code or without either key are answered with
 * an error through MethodErrorResponse and never reach the sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodRequestInviteResponse implements GRpcMethod
{
	@Override
	public String getName()
	{
		return(Helpers.staticString("request_invite_response"));
	}
	
	@Override
	public void call(GMessageGateway endpoint, GConnection connection, GArray<Object> arguments)
	{
		// Argument 0 is the code string and argument 1 is the reply primitive.
		String code = (String)arguments.at(0);
		GPrimitive action = (GPrimitive)arguments.at(1);

		GPrimitive message = RpcMessages.createMessage(getName());
		
		// put the code & accepted/reject
		GPrimitive message_arg = CoreFactory.createPrimitive(2);
		message_arg.put(Helpers.staticString("code"),code);
		int action_type = action.type();
		// Type 16 is written as its boolean under accepted, and type 32 as the whole primitive
		// under action. Any other type sends only the code, which the handler then rejects with
		// INVALID_ACTION.
		if(16 == action_type)
		{
			message_arg.put(Helpers.staticString("accepted"), action.getBool());
		}
		else if(32 == action_type)
		{
			message_arg.put(Helpers.staticString("action"), action);
		}
		message.put(Helpers.staticString("arguments"), message_arg);
		endpoint.sendData(connection, message);
	}
	
	// handler
	@Override
	public void handle(GMessageGateway endpoint, GConnection connection, GPrimitive message, GArray<Object> arguments)
	{
		GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(arguments);
		GEventListener consumer = RpcMessages.providerUnpackSink(arguments);
		GPrimitive message_arg = message.get(Helpers.staticString("arguments"));

		if(null==message_arg)
		{
			return;
		}
		
		String code = message_arg.getString(Helpers.staticString("code"));
		if(code == null)
		{
			GPrimitive error = CoreFactory.createPrimitive(RpcErrors.INVITE_CODE_NOT_FOUND());
			connection.getProtocol().call(endpoint, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), error, null));
			return;	
		}
		
		// Either key is enough; its value is not examined here.
		if(!( message_arg.hasKey(Helpers.staticString("action")) || message_arg.hasKey(Helpers.staticString("accepted"))))
		{
			GPrimitive error = CoreFactory.createPrimitive(RpcErrors.INVALID_ACTION());
			connection.getProtocol().call(endpoint, connection, MethodErrorResponse.name(), RpcMessages.packParameters(getName(), error, null));
			return;
		}

		consumer.eventsOccurred(briroto, 3, 1, message_arg);
	}	
};
