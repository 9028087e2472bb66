/*
 * RPC method "call_log". call encodes a list of invites as call log entries and sends them; handle
 * decodes the received entries and reports them to the listener unpacked from the rpc data. The
 * two static helpers hold the array conversion that both directions share, with one map per
 * invite.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GInvitePrivate;

class MethodCallLog implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("call_log");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> args)
    {
        // The invite list is expected at argument index 1. An empty list still sends a message
        // with an empty body array.
        GArray<GInvite> invites = (GArray<GInvite>)args.at(1);
        // Construct a message and send it.
        GPrimitive msg = RpcMessages.createMessage(getName());
        // 1: array primitive
        GPrimitive body = CoreFactory.createPrimitive(1);
        encodeCallLogEntries(invites, body);
        msg.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, msg);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive data, GArray<Object> rpc)
    {
        GEventListener listener = RpcMessages.consumerUnpackSink(rpc);
        GVector<GInvite> results = new GVector<GInvite>();
        decodeCallLogEntries(results, data.get(Helpers.staticString("body")));
        // Event type 2, subtype 2: call log
        listener.eventsOccurred(null, 2, 2, results);
    }

    /**
     * Each invite is encoded without detail, so at most type, subtype, name and address appear.
     */
    public static void encodeCallLogEntries(GArray<GInvite> invites, GPrimitive data)
    {
        int count = invites.length();
        for (int ii = 0; ii < count; ++ii)
        {
            GInvite invite = invites.at(ii);
            // 2: map primitive
            GPrimitive p = CoreFactory.createPrimitive(2);
            MessageTicket.encodeInvite(invite, p);
            data.put(p);
        }
    }

    /**
     * A null array leaves the vector unchanged. Each element adds one invite. The error string
     * from decodeInvite is not checked, so an entry that fails validation is still added with only
     * the values it was created with.
     */
    public static void decodeCallLogEntries(GVector<GInvite> invites, GPrimitive data)
    {
        if (data == null)
        {
            return;
        }

        int num = data.size();
        for (int ii = 0; ii < num; ++ii)
        {
            GPrimitive invite = data.get(ii);
            GInvitePrivate inv = (GInvitePrivate)BrirotoFactory.createInvite(6, null, null);
            MessageTicket.decodeInvite(inv, invite);
            invites.addElement(inv);
        }
    }
}
