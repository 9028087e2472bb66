/*
 * Reports whether the local instance is sharing. call collects the sharing flag, the current time
 * and, when a ticket is chosen, the latest expire time among the active tickets in history. handle
 * passes the received arguments map to the sink as type 2 with detail 1024.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodSharingState implements GRpcMethod
{
    @Override
    public void call(GMessageGateway handler, GConnection connection, GArray<Object> args)
    {
        // Here call takes the instance from args itself, so args must be packed the way
        // providerUnpackBriroto expects.
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(args);
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
        GTicket current = null;
        long maxExpire = 0;
        // Find the active ticket that expires last; inactive ones are skipped.
        for (int i = 0, j = tickets.length(); i < j; ++i) {
            GTicket ticket = tickets.at(i);
            if (!ticket.isActive()) {
                continue;
            }

            long expire = ticket.getExpireTime();
            // The strict comparison starting from 0 means an active ticket with an expire time of
            // 0 or less is never chosen, and on a tie the first one in the list is kept. Example:
            // expire times 50, 80, 80 select the second ticket, with 80.
            if (maxExpire < expire) {
                maxExpire = expire;
                current = ticket;
            }
        }

        boolean sharing = briroto.isSharing();

        GPrimitive message = RpcMessages.createMessage(getName());
        GPrimitive arguments = CoreFactory.createPrimitive(2);
        arguments.put(Helpers.staticString("sharing"), sharing);
        arguments.put(Helpers.staticString("current_time"), briroto.getTime());

        // expire_time is left out when no active ticket has a positive expire time.
        if (null != current) {
            arguments.put(Helpers.staticString("expire_time"), maxExpire);
        }

        message.put(Helpers.staticString("arguments"), arguments);
        handler.sendData(connection, message);
    }

    @Override
    public String getName()
    {
        return name();
    }

    public static String name()
    {
        return Helpers.staticString("sharing_state");
    }

    @Override
    public void handle(GMessageGateway handler, GConnection connection, GPrimitive message, GArray<Object> args)
    {
        GEventListener eventSink = RpcMessages.consumerUnpackSink(args);

        GPrimitive arguments = message.get(Helpers.staticString("arguments"));
        // A message without arguments raises no event.
        if (null == arguments) {
            return;
        }

        eventSink.eventsOccurred(null, 2, 1024, arguments);
    }
}
