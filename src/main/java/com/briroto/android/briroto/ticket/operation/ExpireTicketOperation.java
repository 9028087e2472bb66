/*
 * Expires the builder's reference ticket, first locally and then through RpcMethods.expireTicket,
 * and reports the ticket as completed; it is allowed only while that ticket exists and is active.
 */
package com.briroto.android.briroto.ticket.operation;

import androidx.annotation.NonNull;

import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.ticket.TicketConfigurationError;
import com.briroto.android.rpc.RpcMethods;

public class ExpireTicketOperation extends TicketOperation
{
    private ExpireTicketOperation() {
        // Do nothing
    }

    public static ExpireTicketOperation newInstance(TicketBuilder ticketBuilder,
                                                    @NonNull TicketOperationListener operationListener)
    {
        ExpireTicketOperation operation = new ExpireTicketOperation();
        operation.mTicketBuilder = ticketBuilder;
        operation.mListener = operationListener;
        return operation;
    }

    /**
     * Read from the builder on each call, so checks and execute see the current reference ticket
     * rather than a cached one.
     */
    protected GTicket getReferenceTicket()
    {
        return mTicketBuilder.getReferenceTicket();
    }

    protected void execute()
    {
        // The non-null ticket is ensured by trigger's check; the local expire comes before the RPC
        // and before the listener is told.
        getReferenceTicket().expire();
        RpcMethods.expireTicket(RpcMessenger.instance().getConsumer(), getReferenceTicket());
        mListener.onOperationCompleted(getType(), getReferenceTicket());
    }

    public TicketOperationType getType()
    {
        return TicketOperationType.EXPIRE;
    }

    public TicketConfigurationError isTicketConfigurationOkay()
    {
        // A missing ticket is reported as NO_TICKET before activity is checked.
        if (getReferenceTicket() == null)
        {
            return TicketConfigurationError.NO_TICKET;
        }

        if (!getReferenceTicket().isActive())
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
