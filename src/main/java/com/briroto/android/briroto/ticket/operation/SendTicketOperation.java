/*
 * Shared send flow for the send operations. execute makes a ticket from the builder, sends it by
 * RPC, marks it as the selected history ticket, asks for recent tickets, and then reports
 * completion. The check requires at least one invite and a duration that is not negative.
 */
package com.briroto.android.briroto.ticket.operation;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.ticket.TicketConfigurationError;
import com.briroto.android.hal.Helpers;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;

public abstract class SendTicketOperation extends TicketOperation implements GEventListener
{
    /**
     * Held only from getOrCreateTicket until notifyCompleted or onDestroy detaches it, so each
     * execute generates a fresh ticket.
     */
    protected GTicket ticket;
    private ArrayList<GInvite> invites;

    /**
     * Removes this listener from the ticket and drops the reference; safe to call twice because of
     * the null check.
     */
    private void detachTicket()
    {
        if (ticket != null)
        {
            ticket.removeListener(this);
            ticket = null;
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int event, int code, Object extra)
    {

    }

    protected void notifyCompleted()
    {
        // The listener receives the ticket before detachTicket nulls the field.
        mListener.onOperationCompleted(getType(), ticket);
        detachTicket();
    }

    protected GTicket getOrCreateTicket()
    {
        // Generates a ticket only when none is held, so repeated calls within one execute return
        // the same ticket.
        if (ticket == null)
        {
            ticket = mTicketBuilder.generateTicket();
        }
        return ticket;
    }

    protected void execute()
    {
        invites = new ArrayList<>();
        // getOrCreateTicket must run first here, because sendTicket on the next lines reads the
        // field directly.
        for (GInvite entry : Helpers.emptyIfNull(getOrCreateTicket().getInvites()))
        {
            invites.add(entry);
        }

        RpcMethods.sendTicket(RpcMessenger.instance().getConsumer(), ticket);
        Auto.get()._selectedHistoryTicket = ticket;
        RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
        notifyCompleted();
    }

    public TicketConfigurationError isTicketConfigurationOkay()
    {
        // Example: an empty or null invite list gives NO_INVITES; a duration of 0 passes and -1
        // gives INVALID_DURATION.
        if (mTicketBuilder.getInvites() == null || mTicketBuilder.getInvites().size() < 1)
        {
            return TicketConfigurationError.NO_INVITES;
        }

        if (mTicketBuilder.getDurationMs() < 0)
        {
            return TicketConfigurationError.INVALID_DURATION;
        }

        return null;
    }

    public void onDestroy()
    {
        super.onDestroy();
        detachTicket();
    }

    public SettingsError areSettingsOkay()
    {
        return null;
    }
}
