/*
 * Lists the tickets sent from this device and finds them by ticket id or invite code. It reports
 * its sync state and can refresh. It also controls pre-sync events, a cancellation timer with an
 * int timeout, an int expiration mode, and XoA reports for a GXoAListener. It is not an event sink
 * itself, so simulateAddedEvents takes the listener as an argument.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Tickets sent by this device.
 */
public interface GHistoryManager extends GCommon
{
    public GArray<GTicket> getTickets();
    public GTicket findTicketByTicketId(String ticketId);
    public GTicket findTicketByInviteCode(String inviteCode);
    public boolean anyActive();
    /**
     * The anyActive overloads narrow or widen the check through flags for shares and for requests.
     */
    public boolean anyActive(boolean includeShare);
    public boolean anyActive(boolean includeShare, boolean includeRequests);
    public boolean isSynced();
    public void refresh();
    public boolean arePreSyncEventsEnabled();
    public void enablePreSyncEvents(boolean enabled);
    /** Fires the added events of all current tickets to the given listener only. */
    public void simulateAddedEvents(GEventListener listener);
    public boolean isCancellationTimerEnabled();
    public void enableCancellationTimer(boolean enable);
    public int getCancellationTimeout();
    public void setCancellationTimeout(int timeout);
    public int getExpirationMode();
    public void setExpirationMode(int mode);
    /**
     * Sets the receiver of ticket history reports; triggerXoAUpdate is the call that asks for an
     * update.
     */
    public void setXoAListener(GXoAListener listener);
    public void triggerXoAUpdate();
}
