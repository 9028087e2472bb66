package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.Helpers;

class DeleteAfterCompleteListener implements GEventListener
{
    private GBrirotoPrivate briroto;

    /**
     * Listens to a ticket and calls a callback when it completes.
     */
    public void addTicketListener(GTicketPrivate ticket)
    {
        ticket.addListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * Removes an existing listener from a ticket
     */
    public void removeTicketListener(GTicketPrivate ticket)
    {
        ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    /**
     * GEventListener interface method
     */

    @Override
    public void eventsOccurred(GBriroto context, int type, int code, Object source) {
        // Acts only on type 4 events whose code has the 0x4000000 bit set.
        if (4 == type && (0x4000000 & code) != 0) {
            onTicketCompleted((GTicketPrivate) source);
        }
    }

    /**
     * Callback that is called when a ticket completes.
     */
    private void onTicketCompleted(GTicket ticket)
    {
        Helpers.log(1, "[DeleteAfterComplete.ticketCompleted]");

        // Setting 1 deletes the ticket at once. Setting 2 only logs, and any other value does
        // nothing.
        int config = getDeleteAfterComplete2();
        if (1 == config) {
            Helpers.log(1, "[DeleteAfterComplete.ticketCompleted] Deleting immediately");
            ticket.deleteTicket();
        } else if (2 == config) {
            Helpers.log(1, "[DeleteAfterComplete.ticketCompleted] Scheduling deletion (not yet implemented)");
            // No current 2 hour delete implementation
        }

        // Unregister this listener from the ticket now, as we never want to hear about events from
        // that instance ticket again.
        ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
    }

    private int getDeleteAfterComplete2() {
        return briroto.getConfig().getDeleteAfterComplete();
    }

    /**
     * COMMON METHODS
     */

    public void start(GBrirotoPrivate briroto) {
        this.briroto = briroto;
    }

    public void stop() {
        // unregister listeners from all tickets in history
        GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
        for (int j = 0, count = tickets.length(); j < count; ++j) {
            GTicket ticket = tickets.at(j);
            ticket.removeListener(Helpers.<GEventListener>wrapThis(this));
        }
    }
}
