/*
 * Serves GHistoryManager callers the current tickets by reading them from the RpcDatastore
 * singleton on each request. Every other history, timer, lookup and expiration member reports
 * false, null or 0, or ignores its input. ProxyBriroto creates one instance in start() and returns
 * it from getHistoryManager(). As a GTicketParent, it returns without effect from the invite and
 * order-change callbacks it receives.
 */
package com.briroto.android.briroto.glympseproxy;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GXoAListener;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.lib.GTicketParent;

public class ProxyHistoryManager implements GHistoryManager, GTicketParent
{
    /**
     * Answers false whether or not getTickets() currently returns any tickets.
     */
    @Override
    public boolean anyActive()
    {
        return false;
    }

    @Override
    public boolean anyActive(boolean includeShare)
    {
        return false;
    }

    @Override
    public boolean anyActive(boolean includeShare, boolean included)
    {
        return false;
    }

    @Override
    public boolean arePreSyncEventsEnabled()
    {
        return false;
    }

    /**
     * No copy or cache is kept here: each call asks RpcDatastore.instance() afresh, so the result
     * reflects the datastore's active tickets at that moment. findTicketByInviteCode and
     * findTicketByTicketId do not search this result and give null.
     */
    @Override
    public GArray<GTicket> getTickets()
    {
        return RpcDatastore.instance().getActiveTickets();
    }

    @Override
    public void inviteCreated(GTicket ticket, GInvite invite)
    {

    }

    @Override
    public void inviteRemoved(GTicket ticket, GInvite invite)
    {

    }

    @Override
    public boolean isSynced()
    {
        return false;
    }

    @Override
    public void orderChanged()
    {

    }

    @Override
    public boolean canSend(GInvite invite)
    {
        return false;
    }

    @Override
    public boolean isSomeoneWatching()
    {
        return false;
    }



    @Override
    public void refresh()
    {

    }

    @Override
    public void enablePreSyncEvents(boolean enabled)
    {

    }

    @Override
    public void setXoAListener(GXoAListener xoaListener)
    {

    }

    @Override
    public void triggerXoAUpdate()
    {

    }

    @Override
    public GTicket findTicketByInviteCode(String inviteCode)
    {
        return null;
    }

    @Override
    public GTicket findTicketByTicketId(String ticketId)
    {
        return null;
    }

    @Override
    public void enableCancellationTimer(boolean enable)
    {
    }

    @Override
    public boolean isCancellationTimerEnabled()
    {
        return false;
    }

    /**
     * Neither the timeout value nor the enabled flag is stored, so a value passed to the setter
     * reads back as 0 and the flag reads back as false.
     */
    @Override
    public int getCancellationTimeout()
    {
        return 0;
    }

    @Override
    public void setCancellationTimeout(int timeout)
    {

    }

    @Override
    public long getLastViewTime() {
        return 0;
    }

    @Override
    public void simulateAddedEvents(GEventListener listener) {
    }

    @Override
    public int getExpirationMode() {
        return 0;
    }

    @Override
    public void setExpirationMode(int mode) {

    }
}
