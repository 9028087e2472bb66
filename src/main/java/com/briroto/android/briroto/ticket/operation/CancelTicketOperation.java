/*
 * Passes both checks at all times and does no work: execute only reports completion to the
 * listener with a null ticket.
 */
package com.briroto.android.briroto.ticket.operation;

import androidx.annotation.NonNull;

import com.briroto.android.briroto.ticket.TicketConfigurationError;

public class CancelTicketOperation extends TicketOperation
{
    private CancelTicketOperation()
    {
        // Do nothing
    }

    /**
     * Takes no TicketBuilder; mTicketBuilder stays null until trigger assigns it.
     */
    public static CancelTicketOperation newInstance(@NonNull TicketOperationListener operationListener)
    {
        CancelTicketOperation operation = new CancelTicketOperation();
        operation.mListener = operationListener;
        return operation;
    }

    protected void execute()
    {
        mListener.onOperationCompleted(getType(), null);
    }

    public TicketOperationType getType()
    {
        return TicketOperationType.CANCEL;
    }

    public TicketConfigurationError isTicketConfigurationOkay()
    {
        return null;
    }

    public SettingsError areSettingsOkay()
    {
        return null;
    }
}
