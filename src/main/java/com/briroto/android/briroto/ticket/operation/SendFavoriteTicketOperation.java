/*
 * SEND_FAVORITE operation: sending, checks and cleanup come from SendTicketOperation; only the
 * type it reports to the listener differs.
 */
package com.briroto.android.briroto.ticket.operation;

import androidx.annotation.NonNull;

import com.briroto.android.briroto.TicketBuilder;

public class SendFavoriteTicketOperation extends SendTicketOperation
{
    private SendFavoriteTicketOperation() {
        // Do nothing
    }

    public static SendFavoriteTicketOperation newInstance(TicketBuilder ticketBuilder,
                                                          @NonNull TicketOperationListener operationListener)
    {
        SendFavoriteTicketOperation operation = new SendFavoriteTicketOperation();
        operation.mTicketBuilder = ticketBuilder;
        operation.mListener = operationListener;
        return operation;
    }

    public TicketOperationType getType()
    {
        return TicketOperationType.SEND_FAVORITE;
    }
}
