/*
 * RPC method "calendar_events_list". call turns timed calendar events into tickets and sends them
 * in one message; handle decodes a received ticket list and passes it to the listener unpacked
 * from the rpc data.
 */
package com.briroto.android.rpc;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GCalendarEvent;
import com.briroto.android.lib.GTicketPrivate;

class MethodCalendarEventsList implements GRpcMethod
{
    @Override
    public String getName()
    {
        return Helpers.staticString("calendar_events_list");
    }

    @Override
    public void call(GMessageGateway gateway, GConnection connection, GArray<Object> args)
    {
        // The events list is expected at argument index 1.
        GArray<GCalendarEvent> events = (GArray<GCalendarEvent>)args.at(1);
        int num_events = events.length();
        GVector<GTicket> tickets = new GVector<GTicket>(num_events);

        for (int idx = 0; idx < num_events; ++idx)
        {
            GCalendarEvent event = events.at(idx);
            // All-day events are left out. Each other event becomes a ticket named after its
            // title, with a fixed duration of 1800000.
            if (event.isAllDay())
                continue;
            GTicketPrivate ticket = (GTicketPrivate)event.toTicket();
            ticket.setName(event.getTitle());
            ticket.setDuration(1800000);
            tickets.addElement(ticket);
        }

        int count = tickets.length();
        // Nothing is sent when the list was empty or every event was all-day.
        if (count == 0)
            return;

        GPrimitive msg = RpcMessages.createMessage(getName());
        // 1: array primitive
        GPrimitive body = CoreFactory.createPrimitive(1);
        // Uses the short form, which includes expired tickets and omits detail fields.
        MessageTicket.encodeTickets(tickets, body);
        msg.put(Helpers.staticString("body"), body);
        gateway.sendData(connection, msg);
    }

    @Override
    public void handle(GMessageGateway gateway, GConnection connection, GPrimitive data, GArray<Object> rpc)
    {
        GEventListener listener = RpcMessages.consumerUnpackSink(rpc);

        GVector<GTicket> tickets = new GVector<GTicket>();
        // A missing "body" yields an empty list, which is still reported to the listener.
        MessageTicket.decodeTickets(tickets, data.get(Helpers.staticString("body")));
        // Event type 2, subtype 1: calendar events
        listener.eventsOccurred(null, 2, 1, tickets);
    }
}
