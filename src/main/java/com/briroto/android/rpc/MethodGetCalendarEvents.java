/*
 * Requests calendar events with a get_calendar_events message that carries no arguments. On
 * receipt, handle leaves the work to CalendarEventListener.load with the gateway, connection and
 * briroto, so nothing is sent from this class in reply.
 */
package com.briroto.android.rpc;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GBrirotoPrivate;

class MethodGetCalendarEvents implements GRpcMethod
{
    @Override
    @SuppressWarnings("unchecked")
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> p)
    {
        GPrimitive msg = RpcMessages.createMessage(getName());
        gateway.sendData(connection, msg);
    }

    @Override
    public String getName() {
        return Helpers.staticString("get_calendar_events");
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive msg, GArray<Object> p)
    {
        GBrirotoPrivate briroto = RpcMessages.providerUnpackBriroto(p);

        CalendarEventListener.load(gateway, connection, briroto);
    }
}
