/*
 * Specialises MethodRequestInvite for tickets by supplying the "ticket_invite" name, consumer
 * event 8192 and ticket code accessors; the request and response flow itself comes from the base
 * class.
 */
package com.briroto.android.rpc;

import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;

class MethodTicketInvite extends MethodRequestInvite
{
    public static String name()
    {
        return Helpers.staticString("ticket_invite");
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    protected int getConsumerEvent()
    {
        return 8192;
    }

    @Override
    protected String getCode(GTicketPrivate ticket)
    {
        return ticket.getCode();
    }

    @Override
    protected void setCode(GTicketPrivate ticket, String code)
    {
        // The id is set to the same value as the code, so a ticket whose code is set here is
        // identified by that code afterwards.
        ticket.setCode(code);
        ticket.setId(code);
    }
}
