/*
 * Reasons a ticket configuration can fail, from missing invites to ticket activity state.
 */
package com.briroto.android.briroto.ticket;

public enum TicketConfigurationError {
    NO_INVITES,
    INVALID_DURATION,
    INVALID_GROUP_NAME,
    NO_SHORTCUT_NAME,
    NO_TICKET,
    NO_CHANGES,
    TICKET_ACTIVE,
    TICKET_NOT_ACTIVE
}
