/*
 * Base for all ticket operations. trigger runs the ticket check, then the settings check, and only
 * when both return null tells the listener processing started and calls execute. create maps each
 * type to its subclass, sharing one builder and listener.
 */
package com.briroto.android.briroto.ticket.operation;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.ticket.TicketConfigurationError;

public abstract class TicketOperation
{
    protected TicketBuilder mTicketBuilder;
    /**
     * Receives every outcome. onDestroy nulls it, so trigger and execute must run before
     * onDestroy.
     */
    protected TicketOperationListener mListener;

    public interface TicketOperationListener
    {
        void onOperationCompleted(TicketOperationType operation, GTicket ticket);
        void onOperationProcessing(TicketOperationType operation);
        void onOperationFailed(TicketOperationType operation, TicketConfigurationError error);
        void onOperationFailed(TicketOperationType operation, TicketOperationError error);
        void onOperationFailed(TicketOperationType operation, SettingsError error);
        void onInviteCompleted(GInvite invite, boolean success);
    }

    public abstract TicketConfigurationError isTicketConfigurationOkay();
    public abstract SettingsError areSettingsOkay();

    protected abstract void execute();
    public abstract TicketOperationType getType();

    /**
     * Returns null for SEND_NEW, REQUEST and any type without a case.
     */
    public static TicketOperation create(TicketOperationType operationType,
                                         TicketBuilder ticketBuilder,
                                         TicketOperationListener listener)
    {
        switch (operationType)
        {
            case SEND_NEW:
                break;
            case SEND_FAVORITE:
                return SendFavoriteTicketOperation.newInstance(ticketBuilder, listener);
            case EXPIRE:
                return ExpireTicketOperation.newInstance(ticketBuilder, listener);
            case ADD_15:
                return Add15TicketOperation.newInstance(ticketBuilder, listener);
            case RESEND:
                return ResendTicketOperation.newInstance(ticketBuilder, listener);
            case REQUEST:
                break;
            case CANCEL:
                return CancelTicketOperation.newInstance(listener);
            default:
                break;
        }

        return null;
    }

    public void onDestroy()
    {
        mListener = null;
    }

    public void trigger(TicketBuilder ticketBuilder)
    {
        // Re-assigns the builder before the checks, so they read the builder passed by the caller.
        mTicketBuilder = ticketBuilder;

        // Ticket checks
        TicketConfigurationError ticketError = isTicketConfigurationOkay();
        if (ticketError != null)
        {
            mListener.onOperationFailed(getType(), ticketError);
            return;
        }

        // Settings checks
        SettingsError settingsError = areSettingsOkay();
        if (settingsError != null)
        {
            mListener.onOperationFailed(getType(), settingsError);
            return;
        }

        // Processing is reported before execute, so the listener sees processing and then
        // completion in that order.
        mListener.onOperationProcessing(getType());
        execute();
    }
}
