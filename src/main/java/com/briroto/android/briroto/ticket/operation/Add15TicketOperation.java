/*
 * Extends an active reference ticket's expiry by fifteen minutes, locally through
 * GTicketPrivate.setExpireTime and remotely through RpcMethods.modifyTicket, then reports
 * completion with that ticket.
 */
package com.briroto.android.briroto.ticket.operation;

import androidx.annotation.NonNull;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.ticket.TicketConfigurationError;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.rpc.RpcMethods;

public class Add15TicketOperation extends TicketOperation
{
    /**
     * Cached by isTicketConfigurationOkay. execute relies on trigger having run that check first,
     * so here the ticket is non-null and active.
     */
    private GTicket mTicket;

    private Add15TicketOperation() {
        // Do nothing
    }

    public static Add15TicketOperation newInstance(TicketBuilder ticketBuilder,
                                                   @NonNull TicketOperationListener operationListener)
    {
        Add15TicketOperation operation = new Add15TicketOperation();
        operation.mTicketBuilder = ticketBuilder;
        operation.mListener = operationListener;
        return operation;
    }

    protected void execute()
    {
        // 15 minutes in milliseconds
        ((GTicketPrivate)mTicket).setExpireTime(mTicket.getExpireTime() + 900000L, true);
        // Example: a local expire time of 1000000 becomes 1900000, and the RPC carries the 900000
        // delta, not the new time.
        RpcMethods.modifyTicket(RpcMessenger.instance().getConsumer(), mTicket, 900000L);
        mListener.onOperationCompleted(getType(), mTicket);
    }

    public TicketOperationType getType()
    {
        return TicketOperationType.ADD_15;
    }

    public TicketConfigurationError isTicketConfigurationOkay()
    {
        // Re-read from the builder on every check, so the cache follows changes to the reference
        // ticket.
        mTicket = mTicketBuilder.getReferenceTicket();
        if (mTicket == null)
        {
            return TicketConfigurationError.NO_TICKET;
        }

        if (!mTicket.isActive())
        {
            return TicketConfigurationError.TICKET_NOT_ACTIVE;
        }

        return null;
    }

    public SettingsError areSettingsOkay()
    {
        return null;
    }
}
