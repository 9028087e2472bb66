/*
 * Transfers the provider's own user, with its ID and nickname, to a consumer in a self_user
 * message. On the consumer side, handle rebuilds a user object marked as self and hands it to the
 * event sink.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.lib.LibFactory;

class MethodSelfUser implements GRpcMethod
{
	@Override
	public void call( GMessageGateway gateway, GConnection connection, GArray<Object> arguments )
	{
		GBriroto briroto = RpcMessages.providerUnpackBriroto(arguments);

		GPrimitive request = RpcMessages.createMessage(getName());

		// The ID and nickname are each wrapped as primitives and stored under id and name, the
		// keys that handle reads back.
		GUser user = briroto.getUserManager().getSelf();
		GPrimitive body = CoreFactory.createPrimitive(2);
		GPrimitive idValue = CoreFactory.createPrimitive(user.getId());
		body.put(Helpers.staticString("id"), idValue);
		GPrimitive nameValue = CoreFactory.createPrimitive(user.getNickname());
		body.put(Helpers.staticString("name"), nameValue);
		request.put(Helpers.staticString("body"), body);

		gateway.sendData(connection, request);
	}

	@Override
	public String getName()
	{
		return Helpers.staticString("self_user");
	}

	@Override
	public void handle( GMessageGateway gateway, GConnection connection, GPrimitive message, GArray<Object> arguments )
	{
		GEventListener consumer = RpcMessages.consumerUnpackSink(arguments);
		GUserPrivate user = LibFactory.createUser();

		GPrimitive body = message.get(Helpers.staticString("body"));
		String idValue = body.getString(Helpers.staticString("id"));
		String nameValue = body.getString(Helpers.staticString("name"));

		// The received user is always flagged as self, because call only ever sends the sender's
		// own user; the nickname is set through setNicknameCore.
		user.setSelf(true);
		user.setId(idValue);
		user.setNicknameCore(nameValue);
		consumer.eventsOccurred(null, 2, 128, user);
	}
}
