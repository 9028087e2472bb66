/*
 * RESEND operation: all behaviour comes from SendTicketOperation, which gets a ticket from
 * mTicketBuilder.generateTicket and sends it; only getType differs.
 */
package com.briroto.android.briroto.ticket.operation;

import androidx.annotation.NonNull;

import com.briroto.android.briroto.TicketBuilder;

public class ResendTicketOperation extends SendTicketOperation
{
    private ResendTicketOperation() {
        // Do nothing
    }

    public static ResendTicketOperation newInstance(TicketBuilder ticketBuilder,
                                                    @NonNull TicketOperationListener operationListener)
    {
        ResendTicketOperation operation = new ResendTicketOperation();
        operation.mTicketBuilder = ticketBuilder;
        operation.mListener = operationListener;
        return operation;
    }

    public TicketOperationType getType()
    {
        return TicketOperationType.RESEND;
    }
}
