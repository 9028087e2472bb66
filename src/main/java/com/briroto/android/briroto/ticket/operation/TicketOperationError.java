/*
 * Failure reasons matching one onOperationFailed overload in TicketOperationListener.
 */
package com.briroto.android.briroto.ticket.operation;

public enum TicketOperationError
{
    PLATFORM_FAILURE,
    NO_TICKET,
    TICKET_STATE_CHANGED
}
