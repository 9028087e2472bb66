/*
 * Groups small data holders; SyncState is a mutable record of sync timestamps and the tickets
 * seen, all kept in public fields.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;

public class InternalStructs
{
    public static class SyncState implements GCommon
    {
        public SyncState()
        {
            // Both timestamps start at zero and both collections start empty.
            this.lastSync = 0;
            this.tickets = new GVector<GTicketPrivate>();
            // Nothing in this class keeps the map in step with the ticket vector.
            this.ticketsById = new GHashtable<String,GTicketPrivate>();
            this.nextSync = 0;
        }

        public long lastSync;

        // All tickets
        public GVector<GTicketPrivate> tickets;

        // Maps ticket ID -> ticket
        public GHashtable<String,GTicketPrivate> ticketsById;

        public long nextSync;
    }

}
