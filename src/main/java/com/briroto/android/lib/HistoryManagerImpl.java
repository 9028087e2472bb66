/*
 * Keeps the list of the user's own tickets, newest first, and drives each through its lifecycle:
 * sendTicket lists a new ticket in state ADDING and hands it to the ticket protocol, and
 * sendTicketPhase2 makes it active once the server has created it. updateState advances every
 * ticket on the clock, and syncedWithServer merges the server's list fetched by SyncRequest. An
 * arrival detector, present only while expire-on-arrival is configured, reports back through
 * arrived. Most changes end in save, which writes the persistable tickets that have ids plus the
 * last view time; load, run by start when history is restored, reads them back. Most calls after
 * stop are ignored.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GXoAListener;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

/**
 * The user's own tickets: sends them through the ticket protocol, follows their state over
 * time, persists them in "history_v2" and, with expire-on-arrival, watches their destinations.
 * Library events: PLATFORM_TICKET_ADDED/REMOVED/CHANGED (1, 0x8000/0x10000/0x20000),
 * PLATFORM_TICKET_ARRIVED (1, 0x80000), PLATFORM_SYNCED_WITH_SERVER (1, 0x20).
 */
class HistoryManagerImpl implements GHistoryManagerPrivate, ArrivalListener
{
    /**
     * Ticket states as passed to setState and getState: a new ticket is NONE, a sent one ADDING
     * until the server confirms it, then ACTIVE.
     */
    private static final int STATE_NONE = 1;
    private static final int STATE_ADDING = 2;
    private static final int STATE_ACTIVE = 16;

    private Storage _storage = new Storage();
    private GBrirotoPrivate _briroto;
    private GVector<GTicket> _tickets = new GVector<GTicket>();
    /**
     * Tickets sent but not yet confirmed by the server; they are also in _tickets, and a sync
     * never expires them.
     */
    private GVector<GTicketPrivate> _pending = new GVector<GTicketPrivate>();
    private ArrivalDetector _arrivals;
    private GXoAListener _xoaListener;
    /**
     * Set by the first syncedWithServer; syncFresh clears it so the next merge fires the synced
     * event again.
     */
    private boolean _synced;
    private boolean _preSyncEvents;
    private boolean _cancellationTimer;
    private int _cancellationTimeout = 10000;
    private int _expirationMode;
    private boolean _active;
    private long _lastViewTime;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // Storage must be open before load and before any save; stop closes it.
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString("history_v2"));
        if (briroto.isHistoryRestored())
        {
            load();
        }
        if (0 != briroto.getConfigPrivate().getExpireOnArrival())
        {
            startArrivals();
        }
        // Run after load so restored tickets are brought up to the current time at once.
        updateState(briroto.getTime());
    }

    @Override
    public void stop()
    {
        if (null == _briroto)
        {
            return;
        }
        // Saved before the tickets are stopped and the library object cleared, since save does
        // nothing once _briroto is null.
        save();
        if (null != _arrivals)
        {
            _arrivals.stop();
            _arrivals = null;
        }
        for (GTicket ticket : _tickets)
        {
            ((GTicketPrivate)ticket).stop();
        }
        _storage.stop();
        _briroto = null;
    }

    @Override
    public void setActive(boolean active)
    {
        _active = active;
        if (active && (null != _briroto))
        {
            updateState(_briroto.getTime());
        }
    }

    //
    // Sending
    //

    /**
     * Accepts a new ticket (state NONE) not sent before; it is listed at once in state ADDING and
     * created on the server by the protocol.
     */
    @Override
    public boolean sendTicket(GTicket ticket)
    {
        // Rejects a stopped manager, a ticket of another implementation and one already listed.
        if ((null == _briroto) || !(ticket instanceof GTicketPrivate) || _tickets.contains(ticket))
        {
            return false;
        }
        GTicketPrivate tp = (GTicketPrivate)ticket;
        if (STATE_NONE != tp.getState())
        {
            return false;
        }
        // The ticket is started and marked ADDING before addTicket, so listeners of the added
        // event already see it as being added.
        tp.setMine(true);
        tp.start(_briroto, this);
        tp.setState(STATE_ADDING);
        _pending.addElement(tp);
        addTicket(tp);
        // Records in the config that a ticket has been sent, before the protocol request starts.
        _briroto.getConfigPrivate().setTicketSent(true);
        _briroto.getTicketProtocol().ownTicket(tp);
        return true;
    }

    /**
     * Second phase, once the server created the ticket: it goes active, its invites and any
     * buffered rows are sent, and the arrival watch starts.
     */
    @Override
    public void sendTicketPhase2(GTicketPrivate ticket, long timelineStart, GHashtable<Long, GHashtable<String, GDataRow>> rows)
    {
        if (null == _briroto)
        {
            return;
        }
        // Leaving the pending list lets a later sync expire the ticket if the server stops listing
        // it.
        _pending.removeElement(ticket);
        ticket.setState(STATE_ACTIVE);
        GTicketProtocol protocol = _briroto.getTicketProtocol();
        GArray<GInvite> invites = ticket.getInvites();
        if (null != invites)
        {
            // A clone is iterated so the loop is unaffected if the protocol changes the ticket's
            // invite list.
            for (GInvite invite : invites.clone())
            {
                protocol.addInvite(ticket, (GInvitePrivate)invite);
            }
        }
        // rows maps a long key to rows by name, or is null for none; every row in every group is
        // appended to the ticket.
        if (null != rows)
        {
            for (GHashtable<String, GDataRow> byName : rows.values())
            {
                for (GDataRow row : byName.values())
                {
                    protocol.appendData(ticket, row.getPartnerId(), row.getName(), row.getValue());
                }
            }
        }
        if (null != _arrivals)
        {
            _arrivals.startTracking(ticket);
        }
        // TICKET_CREATED on the ticket, PLATFORM_TICKET_CHANGED on the library.
        ticket.eventsOccurred(_briroto, 4, 1, ticket);
        _briroto.eventsOccurred(_briroto, 1, 0x20000, ticket);
        // startStopLocation is asked to recheck location use now that the ticket is active.
        _briroto.startStopLocation();
        save();
    }

    @Override
    public void completePending()
    {
        // Works on a copy because sendTicketPhase2 removes each finished ticket from _pending.
        // Only tickets that already have a server id are completed, with no buffered rows; the
        // others stay pending.
        for (GTicketPrivate ticket : copy(_pending))
        {
            if (null != ticket.getId())
            {
                sendTicketPhase2(ticket, ticket.getStartTime(), null);
            }
        }
    }

    @Override
    public void completeTicket(GTicketPrivate ticket)
    {
        if ((null == _briroto) || !_tickets.contains(ticket))
        {
            return;
        }
        _briroto.getTicketProtocol().appendCompleted(ticket);
    }

    //
    // List
    //

    @Override
    public void addTicket(GTicketPrivate ticket)
    {
        // Duplicates are ignored, so loading and sync can both pass a ticket that is already
        // listed without listing it twice.
        if (_tickets.contains(ticket))
        {
            return;
        }
        if (null != _briroto)
        {
            ticket.start(_briroto, this);
        }
        // New tickets go to index 0, keeping the newest first; load walks its saved list backwards
        // so the saved order comes back.
        _tickets.insertElementAt(ticket, 0);
        if (null != _briroto)
        {
            GUserPrivate self = (GUserPrivate)_briroto.getUserManager().getSelf();
            if (null != self)
            {
                self.addTicket(ticket);
            }
            // Before start the ticket is only listed: it is not started, not given to the self
            // user and no event fires.
            _briroto.eventsOccurred(_briroto, 1, 0x8000, ticket);
        }
    }

    @Override
    public void removeTicket(GTicketPrivate ticket)
    {
        // Returns early for a ticket not in the list, so the removal, its event and stop happen
        // once.
        if (!_tickets.removeElement(ticket))
        {
            return;
        }
        _pending.removeElement(ticket);
        if (null != _arrivals)
        {
            _arrivals.stopTracking(ticket);
        }
        if (null != _briroto)
        {
            GUserPrivate self = (GUserPrivate)_briroto.getUserManager().getSelf();
            if (null != self)
            {
                self.removeTicket(ticket);
            }
            _briroto.eventsOccurred(_briroto, 1, 0x10000, ticket);
            save();
        }
        // The ticket is stopped last, after listeners have seen the removed event and the list was
        // saved without it.
        ticket.stop();
    }

    @Override
    public GArray<GTicket> getTickets()
    {
        // The live list is returned, so callers see later changes.
        return _tickets;
    }

    @Override
    public GTicket findTicketByTicketId(String ticketId)
    {
        if (Helpers.isEmpty(ticketId))
        {
            return null;
        }
        for (GTicket ticket : _tickets)
        {
            if (ticketId.equals(ticket.getId()))
            {
                return ticket;
            }
        }
        return null;
    }

    @Override
    public GTicket findTicketByInviteCode(String inviteCode)
    {
        // The code is normalised first, and null from cleanupInviteCode means no match.
        String code = TicketCode.cleanupInviteCode(inviteCode);
        if (null == code)
        {
            return null;
        }
        // A ticket's own code is checked before its invites, and the first ticket that matches
        // either way wins.
        for (GTicket ticket : _tickets)
        {
            if (code.equals(ticket.getCode()))
            {
                return ticket;
            }
            GArray<GInvite> invites = ticket.getInvites();
            if (null != invites)
            {
                for (GInvite invite : invites)
                {
                    if (code.equals(invite.getCode()))
                    {
                        return ticket;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public boolean anyActive()
    {
        return anyActive(false, false);
    }

    @Override
    public boolean anyActive(boolean includeShare)
    {
        return anyActive(includeShare, false);
    }

    /**
     * Active own tickets; sibling (shared to another device) tickets only with includeShare and
     * request tickets (no duration) only with includeRequests.
     */
    @Override
    public boolean anyActive(boolean includeShare, boolean includeRequests)
    {
        for (GTicket ticket : _tickets)
        {
            GTicketPrivate tp = (GTicketPrivate)ticket;
            // Example: an active standalone ticket with duration 0 counts only when both flags are
            // true.
            if (!tp.isActive() || (!includeShare && tp.isStandalone()))
            {
                continue;
            }
            if (!includeRequests && (0 == tp.getDurationRaw()))
            {
                continue;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean isActive(GTicket ticket, long timelineStart)
    {
        // A ticket whose expire time is at or before timelineStart does not count, even if it is
        // still active.
        return _tickets.contains(ticket) && ticket.isActive() && (ticket.getExpireTime() > timelineStart);
    }

    /**
     * Moves every ticket's state along the clock; expired tickets stop being watched for arrival.
     */
    @Override
    public void updateState(long curr)
    {
        boolean changed = false;
        // A copy is walked so changes to _tickets made during the updates do not disturb the loop.
        for (GTicket ticket : copy(_tickets))
        {
            GTicketPrivate tp = (GTicketPrivate)ticket;
            if (tp.updateState(curr))
            {
                changed = true;
                if (!tp.isActive() && (null != _arrivals))
                {
                    _arrivals.stopTracking(tp);
                }
            }
        }
        // Location use is rechecked and the list saved only when at least one ticket changed
        // state.
        if (changed && (null != _briroto))
        {
            _briroto.startStopLocation();
            save();
        }
    }

    @Override
    public void setLastViewTime(long timelineStart)
    {
        _lastViewTime = timelineStart;
    }

    @Override
    public long getLastViewTime()
    {
        return _lastViewTime;
    }

    //
    // Sync
    //

    @Override
    public void syncFresh()
    {
        _synced = false;
        syncRefresh();
    }

    /**
     * Asks the server for the own tickets; the answer goes to syncedWithServer.
     */
    @Override
    public void syncRefresh()
    {
        if (null == _briroto)
        {
            return;
        }
        // The reply reaches syncedWithServer through SyncRequest; a failed request changes
        // nothing.
        _briroto.getServerPost().invokeEndpoint(new SyncRequest(this), true);
    }

    /**
     * Merges the server's ticket list: known tickets take the server times, unknown ones are
     * added (own ones only when wasOwn), and local active tickets the server no longer lists are
     * expired.
     */
    @Override
    public void syncedWithServer(InternalStructs.SyncState sync, boolean wasOwn)
    {
        if (null == _briroto)
        {
            return;
        }
        // Example: the server lists A and B and only A is local; A takes the server's expire time,
        // and B, a new object built by SyncRequest, is marked own and added when wasOwn is true.
        for (GTicketPrivate remote : sync.tickets)
        {
            GTicketPrivate local = (GTicketPrivate)findTicketByTicketId(remote.getId());
            if (null != local)
            {
                local.setExpireTime(remote.getExpireTime(), true);
            }
            else if (wasOwn)
            {
                remote.setMine(true);
                addTicket(remote);
            }
        }
        for (GTicket ticket : copy(_tickets))
        {
            GTicketPrivate tp = (GTicketPrivate)ticket;
            if ((null != tp.getId()) && tp.isActive() && !sync.ticketsById.containsKey(tp.getId()) && !_pending.contains(tp))
            {
                // An expire time one unit before now makes the updateState call below treat the
                // ticket as expired.
                tp.setExpireTime(_briroto.getTime() - 1, true);
            }
        }
        // first is read before _synced is set, so the synced event fires on the first merge and,
        // with pre-sync events enabled, on every merge.
        boolean first = !_synced;
        _synced = true;
        updateState(_briroto.getTime());
        if (first || _preSyncEvents)
        {
            _briroto.eventsOccurred(_briroto, 1, 0x20, null);
        }
        save();
    }

    @Override
    public boolean isSynced()
    {
        return _synced;
    }

    @Override
    public void refresh()
    {
        syncRefresh();
    }

    @Override
    public boolean arePreSyncEventsEnabled()
    {
        return _preSyncEvents;
    }

    @Override
    public void enablePreSyncEvents(boolean enabled)
    {
        _preSyncEvents = enabled;
    }

    /**
     * Replays a TICKET_ADDED event for each listed ticket to the one listener.
     */
    @Override
    public void simulateAddedEvents(GEventListener listener)
    {
        // _briroto is passed to the listener as it stands, null if the manager is stopped.
        if (null == listener)
        {
            return;
        }
        for (GTicket ticket : _tickets)
        {
            listener.eventsOccurred(_briroto, 1, 0x8000, ticket);
        }
    }

    @Override
    public boolean isCancellationTimerEnabled()
    {
        return _cancellationTimer;
    }

    @Override
    public void enableCancellationTimer(boolean enable)
    {
        _cancellationTimer = enable;
    }

    @Override
    public int getCancellationTimeout()
    {
        return _cancellationTimeout;
    }

    @Override
    public void setCancellationTimeout(int timeout)
    {
        // Negative values are ignored and the previous timeout, 10000 at first, stays.
        if (timeout >= 0)
        {
            _cancellationTimeout = timeout;
        }
    }

    @Override
    public int getExpirationMode()
    {
        return _expirationMode;
    }

    @Override
    public void setExpirationMode(int mode)
    {
        _expirationMode = mode;
    }

    //
    // Expire on arrival
    //

    @Override
    public void setXoAListener(GXoAListener xoaListener)
    {
        _xoaListener = xoaListener;
    }

    /**
     * Rebuilds the arrival watch from the config and the active own tickets.
     */
    @Override
    public void triggerXoAUpdate()
    {
        if (null == _briroto)
        {
            return;
        }
        // Any existing detector is stopped first, so turning expire-on-arrival off leaves none and
        // turning it on rebuilds tracking from the current list.
        if (null != _arrivals)
        {
            _arrivals.stop();
            _arrivals = null;
        }
        if (0 != _briroto.getConfigPrivate().getExpireOnArrival())
        {
            startArrivals();
        }
    }

    @Override
    public void arrived(GTicket ticket)
    {
        // Arrivals for tickets no longer listed are ignored.
        if ((null == _briroto) || !_tickets.contains(ticket))
        {
            return;
        }
        ((GTicketPrivate)ticket).eventsOccurred(_briroto, 4, 0x200000, ticket);
        // The library event follows the ticket event; the ticket is then no longer tracked and, if
        // the config still asks for it, expired.
        _briroto.eventsOccurred(_briroto, 1, 0x80000, ticket);
        _arrivals.stopTracking(ticket);
        if (0 != _briroto.getConfigPrivate().getExpireOnArrival())
        {
            ticket.expire();
        }
    }

    private void startArrivals()
    {
        GPrimitive profiles = _briroto.getConfigPrivate().getXoaProfile();
        // Only the first profile in the configured list is used; an empty or missing list gives a
        // null profile.
        GPrimitive profile = ((null != profiles) && (profiles.size() > 0)) ? profiles.get(0) : null;
        String id = (null == profile) ? null : profile.getString(Helpers.staticString("id"));
        // The platform detector is picked only when the profile id is platform_prox and the config
        // does not ask for the library's own proximity; otherwise the proximity detector is used.
        boolean platform = Helpers.safeEquals(id, Helpers.staticString("platform_prox"))
            && !_briroto.getConfigPrivate().useBrirotoProximity();
        _arrivals = platform ? new PlatformArrivalProvider() : new ProximityArrivalProvider();
        _arrivals.setListener(this);
        _arrivals.start(_briroto);
        _arrivals.configure(profile);
        // Only active tickets with both a destination and a server id are tracked;
        // sendTicketPhase2 starts tracking tickets confirmed later.
        for (GTicket ticket : _tickets)
        {
            if (ticket.isActive() && (null != ticket.getDestination()) && (null != ticket.getId()))
            {
                _arrivals.startTracking(ticket);
            }
        }
    }

    //
    // GTicketParent
    //

    @Override
    public void inviteCreated(GTicket ticket, GInvite invite)
    {
        if (null != _briroto)
        {
            ((GTicketPrivate)ticket).eventsOccurred(_briroto, 4, 0x1000, invite);
            save();
        }
    }

    @Override
    public void inviteRemoved(GTicket ticket, GInvite invite)
    {
        if (null != _briroto)
        {
            ((GTicketPrivate)ticket).eventsOccurred(_briroto, 4, 0x8000, invite);
            save();
        }
    }

    @Override
    public void orderChanged()
    {
        if (null != _briroto)
        {
            _briroto.eventsOccurred(_briroto, 1, 0x40000, null);
        }
    }

    @Override
    public boolean isSomeoneWatching()
    {
        for (GTicket ticket : _tickets)
        {
            if (ticket.isActive() && ((GTicketPrivate)ticket).isSomeoneWatching())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canSend(GInvite invite)
    {
        // Sending is allowed for any non-null invite while the manager is started.
        return (null != _briroto) && (null != invite);
    }

    //
    // Persistence
    //

    private void save()
    {
        if (null == _briroto)
        {
            return;
        }
        GPrimitive root = new Primitive(2);
        GPrimitive list = new Primitive(1);
        // Only tickets with a server id are written, so a ticket still waiting for creation is not
        // kept across restarts.
        for (GTicket ticket : _tickets)
        {
            if ((ticket instanceof GPersistable) && (null != ticket.getId()))
            {
                GPrimitive data = new Primitive(2);
                ((GPersistable)ticket).encode(data, 0);
                list.put(data);
            }
        }
        root.put(Helpers.staticString("tickets"), list);
        root.put(Helpers.staticString("lvt"), _lastViewTime);
        _storage.save(root);
    }

    private void load()
    {
        GPrimitive root = _storage.load();
        if (null == root)
        {
            return;
        }
        _lastViewTime = root.getLong(Helpers.staticString("lvt"));
        GPrimitive list = root.get(Helpers.staticString("tickets"));
        if (null == list)
        {
            return;
        }
        int count = list.size();
        // Walked from last to first because addTicket inserts at the front, so the saved order is
        // kept.
        for (int i = count - 1; i >= 0; --i)
        {
            // Each decoded ticket is marked own and listed through addTicket, which starts it and
            // fires the added event.
            GTicketPrivate ticket = LibFactory.createTicket(false);
            if (ticket instanceof GPersistable)
            {
                ((GPersistable)ticket).decode(list.get(i));
                ticket.setMine(true);
                addTicket(ticket);
            }
        }
    }

    private static <T> GVector<T> copy(GVector<T> source)
    {
        GVector<T> copy = new GVector<T>(source.size());
        for (T item : source)
        {
            copy.addElement(item);
        }
        return copy;
    }

    /**
     * GET users/self/tickets: data is an array of {id, code, start_time, end_time}.
     */
    private static class SyncRequest extends BaseRequest implements BaseRequest.RequestListener
    {
        private HistoryManagerImpl _manager;

        SyncRequest(HistoryManagerImpl manager)
        {
            _manager = manager;
            // The request is its own listener, so its reply goes straight to the manager.
            listener = this;
        }

        @Override
        public boolean url(StringBuilder url)
        {
            url.append("users/self/tickets");
            return false;
        }

        @Override
        public void requestSucceeded(BaseRequest request, GPrimitive data, GPrimitive meta)
        {
            InternalStructs.SyncState sync = new InternalStructs.SyncState();
            // A null data gives zero items, so the merge still runs and expires local active
            // tickets.
            int count = (null == data) ? 0 : data.size();
            for (int i = 0; i < count; ++i)
            {
                GPrimitive item = data.get(i);
                String id = item.getString(Helpers.staticString("id"));
                if (Helpers.isEmpty(id))
                {
                    // Items without an id are skipped, as they can be neither matched nor indexed.
                    continue;
                }
                GTicketPrivate ticket = LibFactory.createTicket(false);
                ticket.setId(id);
                ticket.setCode(item.getString(Helpers.staticString("code")));
                ticket.setStartTime(item.getLong(Helpers.staticString("start_time")));
                ticket.setExpireTime(item.getLong(Helpers.staticString("end_time")), true);
                // Every listed ticket is set ACTIVE; updateState in the merge then judges it by
                // its expire time.
                ticket.setState(STATE_ACTIVE);
                sync.tickets.addElement(ticket);
                sync.ticketsById.put(id, ticket);
            }
            _manager.syncedWithServer(sync, true);
        }

        /**
         * A failed sync is dropped: no merge happens and _synced keeps its value.
         */
        @Override
        public void requestFailed(BaseRequest request, String error)
        {
        }
    }
}
