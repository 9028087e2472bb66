/*
 * Sends a list of social account entries and delivers a received list to the event sink. call
 * turns each vector in args.at(1) into a map with type, signed_in and an optional account_name,
 * and appends it to the body. handle passes the body on as event type 2 with detail 16.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

class MethodSocialTokensList implements GRpcMethod
{
    /**
     * put is called without a key, so each account map is added to dst as a new element;
     * account_name is left out when null.
     */
    public static void encodeToken(GPrimitive dst, String name, boolean isLinked, String accountName)
    {
        GPrimitive account = CoreFactory.createPrimitive(2);
        account.put(Helpers.staticString("type"), name);
        account.put(Helpers.staticString("signed_in"), isLinked);

        if (null != accountName) {
            account.put(Helpers.staticString("account_name"), accountName);
        }

        dst.put(account);
    }

    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        GPrimitive message = RpcMessages.createMessage(getName());

        GPrimitive body = CoreFactory.createPrimitive(1);
        // Index 1 must hold the vectors. Each vector is read as primitives: the name at 0, the
        // linked flag at 1 and the account name at 2.
        GArray<GVector> accounts = (GArray<GVector>)args.at(1);
        for (int i = 0, j = accounts.length(); i < j; ++i) {
            GVector vector = accounts.at(i);
            encodeToken(body, ((GPrimitive)vector.at(0)).getString(),
                              ((GPrimitive)vector.at(1)).getBool(),
                              ((GPrimitive)vector.at(2)).getString());
        }

        message.put(Helpers.staticString("body"), body);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return Helpers.staticString("social_tokens_list");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GEventListener listener = RpcMessages.consumerUnpackSink(args);

        GPrimitive body = message.get(Helpers.staticString("body"));
        // A message without a body raises no event.
        if (null == body) {
            return;
        }

        listener.eventsOccurred(null, 2,
                                      16,
                                      body);
    }
}
