/*
 * Internal history manager contract covering lifecycle, server syncing and the set of tickets, and
 * acting as a GTicketParent for them.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.GHashtable;

public interface GHistoryManagerPrivate extends GHistoryManager, GTicketParent
{
    void start( GBrirotoPrivate briroto );
    void stop();

    void syncFresh();
    void syncRefresh();

    /**
     * Receives an InternalStructs.SyncState with its ticket list and map, plus a wasOwn flag.
     */
    void syncedWithServer( InternalStructs.SyncState sync, boolean wasOwn );
    boolean sendTicket( GTicket ticket );
    /**
     * Second stage of sending a ticket; rows are keyed first by a long and then by a string, each
     * leaf a GDataRow.
     */
    void sendTicketPhase2( GTicketPrivate ticketPrivate, long timelineStart, GHashtable<Long, GHashtable<String, GDataRow>> rows );
    void setActive( boolean active );
    boolean isActive( GTicket ticket, long timelineStart );
    void setLastViewTime( long timelineStart );
    void updateState( long curr );
    void removeTicket( GTicketPrivate ticket );
    void completeTicket( GTicketPrivate ticket );
    void addTicket( GTicketPrivate ticket );
    void completePending();
}
