package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.json.JsonSerializer;

import java.util.Enumeration;

/**
 * Queues diagnostic events per owned ticket, persists them to storage and uploads them in batches;
 * at most one upload batch is in flight at a time, tracked by sendingEvents.
 */
class DiagnosticsManagerImpl implements GDiagnosticsManager, InviteCallback, GEventListener {
    /* Pending Events we have queued up per ticket */
    private GPrimitive pendingEvents;

    /* Pending Events We're currently sending */
    private GPrimitive sendingEvents;

    /* Pending Events contains an object for each ticket that has diagnostic data
     * Each value in pending_data is an array of events with this structure:
     * "t" : <time_t>       Absolute time of event
     * "pid" : <int>        Partner ID that triggered this event (42 if none was given)
     * "n" : <string>       Name of the event
     * "v" : <object>|<array>|<string>
     */

    private ConfigStorage store = new ConfigStorage();

    private GBrirotoPrivate briroto;

    public DiagnosticsManagerImpl() {
    }

    /**
     * Events are kept only once history is synced, and only for tickets with a non-empty id that
     * belong to this user; every accepted event is saved to storage at once.
     */
    private void recordTicketEvent(GTicket ticket, GPrimitive item, long pid) {
        if (!briroto.getHistoryManager().isSynced()) {
            return;
        }
        String ticketId = ticket.getId();
        if (Helpers.isEmpty(ticketId)) {
            return;
        }

        if (!ticket.isMine()) {
            return;
        }

        GPrimitive pendingEventsForTicket = pendingEvents.get(ticketId);
        if (pendingEventsForTicket == null) {
            pendingEventsForTicket = new Primitive(1);
            pendingEvents.put(ticketId, pendingEventsForTicket);
        }

        long ticketExpires = ticket.getExpireTime();
        // The timestamp is clamped to the ticket's expire time, so an event logged after expiry
        // carries the expiry time instead of the current time.
        long timestamp = Math.min(briroto.getTime(), ticketExpires);

        GPrimitive eventInfo = new Primitive(2);
        eventInfo.put(Helpers.staticString("t"), timestamp);
        eventInfo.put(Helpers.staticString("pid"), pid);
        eventInfo.put(Helpers.staticString("n"), Helpers.staticString("diag"));
        eventInfo.put(Helpers.staticString("v"), item);

        pendingEventsForTicket.put(eventInfo);

        save();
    }

    /*
        Merge pending and sending events into one object and return merged result
    */
    private GPrimitive mergePendingEvents() {
        // With no upload in flight, pending events alone are what must be persisted, and they are
        // returned without copying.
        if (null == sendingEvents) {
            return pendingEvents;
        }

        GPrimitive merged = new Primitive(2);
        Enumeration<String> keys = sendingEvents.getKeys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            GPrimitive data = sendingEvents.get(key);
            // Sending arrays are cloned so that appending pending events below does not change the
            // arrays being uploaded.
            GPrimitive clone = data.clone();
            merged.put(key, clone);
        }

        keys = pendingEvents.getKeys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            GPrimitive pending = merged.get(key);
            GPrimitive data = pendingEvents.get(key);
            if (null == pending) {
                // This array is put into the result as is, not cloned.
                merged.put(key, data);
            } else {
                int len = data.size();
                for (int i=0; i<len; ++i) {
                    pending.put(data.get(i));
                }
            }
        }

        return merged;
    }

    /*
        Upload any pending events to the server. Upload once per ticket
        to keep events from being too large. Each array encoded is added
        to sending events and sent to the server.
     */
    private void uploadPendingEvents() {
        //  check if network is ready
        if (briroto.getServerPost().getAuthState() != 3) {
            return;
        }

        //  check if history is synced
        if (!briroto.getHistoryManager().isSynced()) {
            return;
        }

        //  check if we're on a network
        if (briroto.getNetworkManager().isNetworkError()) {
            return;
        }

        //  Don't upload if battery saver blocking
        if (!briroto.getBatteryManager().isBatteryOk()) {
            return;
        }

        // Don't even try if we're currently uploading
        if (sendingEvents != null) {
            return;
        }

        // Nothing to do?
        if (pendingEvents.size() == 0) {
            return;
        }

        // Setting sendingEvents here blocks further uploads until one of the batch callbacks
        // clears it.
        sendingEvents = new Primitive(2);
        GVector<GApiEndpoint> events = new GVector<GApiEndpoint>(pendingEvents.size());
        long now = briroto.getTime();
        long negotiatedExpiration = briroto.getConfig().getInviteLifetime();
        GPrimitive newPendingEvents = new Primitive(2);
        int count = 0;
        Enumeration<String> keys = pendingEvents.getKeys();

        while(keys.hasMoreElements()) {
            String key = keys.nextElement();
            // At most 32 tickets go into one batch; the remaining tickets are carried over into
            // the new pending set for a later upload.
            if (count >= 32) {
                GPrimitive primitive = pendingEvents.get(key);
                newPendingEvents.put(key, primitive);
                continue;
            }

            // events of missing or expired tickets are dropped
            GTicket result = briroto.getHistoryManager().findTicketByTicketId(key);
            if (result != null) {
                if (result.isMine() && now <= result.getExpireTime() + negotiatedExpiration) {
                    GPrimitive evs = pendingEvents.get(key);

                    // max of 32 events should be sent; clip if too many
                    int cnt = evs.size();
                    boolean truncated = cnt > 32;
                    // Trims the array in place down to its first 32 events; for example, 40 events
                    // lose the entries at indices 39 down to 32.
                    for (int i = cnt; i > 32; i--) {
                        evs.remove(i-1);
                    }

                    // The truncation note is logged after pendingEvents has been read but before
                    // it is replaced, so it goes into the old map and is lost when pendingEvents
                    // is reassigned.
                    if (truncated) {                // log that we clipped events
                        logEvent(result, Helpers.staticString("diagnostics"),
                                Helpers.staticString("state"), Helpers.staticString("truncated"));
                    }

                    GApiEndpoint link = new DiagnosticsEndpoint(briroto, key, evs);
                    events.addElement(link);
                    sendingEvents.put(key, evs);
                }
            }
            ++count;
        }

        pendingEvents = newPendingEvents;

        if (events.size() > 0) {
            EndpointBatch callback = new EndpointBatch(briroto, Helpers.wrapThis(this), events);
            briroto.getJobQueue().addJob(new DiagnosticsUploadJob(briroto, callback));
        } else {
            // Nothing was queued, so the in-flight marker is cleared again and later uploads are
            // not blocked.
            sendingEvents = null;
        }
    }

    /**
     * Removes the persisted diag_v2 file; callers then start from an empty object.
     */
    private void deleteCacheFile() {
        Debug.log(4, Helpers.staticString("Excessive diagnostic events in cache. Deleting stored events."));
        // The file may be invalid, delete it
        String fileName = ConfigStorage.buildFileName(
                briroto.getPrefix(),
                Helpers.staticString("diag_v2"));
        HalFactory.openDirectory(briroto.getContextHolder().getContext(), null, true).deleteFile(fileName);
    }

    private void logPrimitive(GPrimitive primitive) {
        if (Debug.getLevel() <= 2) {
            Debug.log(2, JsonSerializer.toString(primitive));
        }
    }

    /**
     * Reloads persisted events; a load exception, a null result, or more than 1024 events in total
     * across all tickets discards the file and returns an empty object.
     */
    private GPrimitive load() {
        GPrimitive ret = null;
        boolean fail = true;
        try {
            ret = store.load();
            fail = false;
        } catch (Exception ex) {
        }
        if (ret != null) {
            //  Clear the existing cache if the amount of
            //  stored data is larger than we want to use
            long cnt = 0;
            Enumeration<String> keys = ret.getKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                GPrimitive item = ret.get(key);
                cnt += item.size();

                // The limit is checked on the running total, so loading stops at the first ticket
                // that pushes it over 1024.
                if (cnt > 1024) {
                    fail = true;
                    break;
                }
            }
        } else {
            fail = true;
        }
        if (fail) {
            deleteCacheFile();
            ret = new Primitive(2);
        }

        logPrimitive(ret);

        return ret;
    }

    private void save() {
        GPrimitive merged = mergePendingEvents();
        if (null == merged) {
            return;
        }
        logPrimitive(merged);
        store.save(merged);
    }

    public void dispatchEvent(GTicket ticket, String name, GPrimitive event, long pid) {
        // Only object-type events (type 2) with a non-empty name are accepted; the name is stored
        // in the event under "e".
        if (Helpers.isEmpty(name) || event == null || event.type() != 2) {
            return;
        }
        if (briroto == null) {
            return;
        }
        if (!briroto.getConfig().isDiagnosticDataEnabled()) {
            return;
        }

        event.put(Helpers.staticString("e"), name);

        if (ticket != null) {
            // An explicit ticket records the event with the given pid.
            recordTicketEvent(ticket, event, pid);
        } else {
            GArray<GTicket> tickets = briroto.getHistoryManager().getTickets();
            int count = tickets.length();
            for (int i = 0; i < count; i++) {
                GTicket result = tickets.at(i);
                // Inactive tickets are skipped; every active ticket gets the event.
                if (!result.isActive()) {
                    continue;
                }
                // The same event object is stored under every active ticket rather than a copy.
                recordTicketEvent(result, event, pid);
            }
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int events, Object extra) {
        // Type and event bits are matched as plain numbers; in each type only the first matching
        // branch runs.
        if (1 == type) {
            if (0 != (events & 4)) {
                uploadPendingEvents();
            } else if (0 != (events & 0x20)) {
                // App is starting
                logEvent(Helpers.staticString("platform"),
                        Helpers.staticString("state"), Helpers.staticString("started"));
                briroto.getHistoryManager().simulateAddedEvents(Helpers.wrapThis(this));
            } else if (0 != (events & 0x8000)) {
                GTicket ticket = (GTicket) extra;
                ticket.addListener(Helpers.wrapThis(this));
            } else if (0 != (events & 0x10000)) {
                GTicket ticket = (GTicket) extra;
                ticket.removeListener(Helpers.wrapThis(this));
            }
        } else if (4 == type) {
            if (0 != (events & 3)) {
                GTicket ticket = (GTicket) extra;
                GBatteryManagerPrivate mgr = (GBatteryManagerPrivate) (this.briroto.getBatteryManager());
                mgr.logBatteryEvent(ticket);
                if (0 != (events & 2)) {
                    logEvent(ticket, Helpers.staticString("ticket"),
                            Helpers.staticString("state"), Helpers.staticString("expired"));
                }
            }
        } else if (5 == type) {
            if (0 != (events & 2)) {
                uploadPendingEvents();
            } else if (0 != (events & 0x40)) {
                uploadPendingEvents();
            }
        }
    }

    @Override
    public void logEvent(String category) {
        if (Helpers.isEmpty(category)) {
            return;
        }
        dispatchEvent(null, category, new Primitive(2), 42L);
    }

    @Override
    public void logEvent(String category, String key, String value) {
        if (Helpers.isEmpty(key) || Helpers.isEmpty(value)) {
            return;
        }
        GPrimitive p = new Primitive(2);
        p.put(key, value);
        dispatchEvent(null, category, p, 42L);
    }

    @Override
    public void logEvent(String category, GPrimitive event) {
        dispatchEvent(null, category, event, 42L);
    }

    @Override
    public void logEvent(GTicket ticket, String category, String key, String value) {
        logEvent(ticket, category, key, value, 42L);
    }

    @Override
    public void logEvent(GTicket ticket, String category, String key, String value, long pid) {
        if (Helpers.isEmpty(key) || Helpers.isEmpty(value)) {
            return;
        }
        GPrimitive p = new Primitive(2);
        p.put(key, value);
        dispatchEvent(ticket, category, p, pid);
    }

    @Override
    public void logEvent(GTicket ticket, String category, GPrimitive event) {
        dispatchEvent(ticket, category, event, 42L);
    }

    /**
     * Success drops the sent events, so storage keeps the pending ones only; an error reloads from
     * storage, which still holds the merged pending and sending data saved earlier.
     */
    @Override
    public void onSuccess(EndpointBatch request) {
        sendingEvents = null;
        save();
    }

    @Override
    public void onError(String error) {
        pendingEvents = load();
        sendingEvents = null;
    }

    /**
     * On failure the sending events are kept for retry: they go back into the pending events
     * before sendingEvents is cleared and the pending events are saved.
     */
    @Override
    public void onFailure(EndpointBatch request) {
        pendingEvents = mergePendingEvents();
        sendingEvents = null;
        save();
    }

    @Override
    public void start(GBriroto briroto) {
        this.briroto = (GBrirotoPrivate)briroto;
        // Storage must be opened before load() and before any event can trigger save().
        store.open(this.briroto.getContextHolder(), this.briroto.getPrefix(), null, Helpers.staticString("diag_v2"));
        this.briroto.addListener(Helpers.wrapThis(this));
        this.briroto.getNetworkManager().addListener(Helpers.wrapThis(this));
        pendingEvents = load();
    }

    @Override
    public void stop() {
        briroto.getNetworkManager().removeListener(Helpers.wrapThis(this));
        briroto.removeListener(Helpers.wrapThis(this));
        pendingEvents = null;
        store.stop();
        this.briroto = null;
    }

    private static class DiagnosticsUploadJob extends EndpointJob {
        public DiagnosticsUploadJob(GBrirotoPrivate briroto, EndpointBatch callback) {
            super(briroto, callback);
        }

        @Override
        public void onComplete() {
            super.onComplete();

            if (!isSucceeded()) {
                // only try 1 retry
                if (attempts > 1) {
                    // Once a second attempt has also failed, the job is aborted and the batch is
                    // finished as failed, so no more retries happen.
                    abort();
                    batch.finish(false);
                }
            }
        }
    }
}
