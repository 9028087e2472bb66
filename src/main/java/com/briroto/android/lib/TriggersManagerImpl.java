/*
 * Arms the local triggers, routes monitor events back to them, and persists both the local and the
 * remote lists. start registers a Monitor with the location manager, opens storage, loads both
 * lists and arms each local trigger. Region, ETA, arrival and place-exit events reach the Monitor,
 * which calls the matching handler; each handler collects the matching triggers and then fires
 * them. The arrival detector and the departure monitor are created on first use and shared by all
 * triggers of their type. arm and disarm use _briroto, so they run only between start and stop.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GArrivalTrigger;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GEtaTrigger;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrigger;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPersistable;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Keeps the local triggers armed and fires each one once when its condition is met: region
 * crossed (1), time reached (2), ETA at or below its threshold (3), arrival at the monitored
 * ticket's destination (4), departure from a place (5). A fired trigger is removed; when it
 * auto-sends, its ticket is sent. Listeners of this manager get event type 29, code 1, with the
 * trigger. Remote triggers (6, 7) are only kept here; the server runs them.
 */
class TriggersManagerImpl implements GTriggersManagerPrivate
{
    /**
     * Event type and code passed to this manager's listeners when fire runs.
     */
    public static final int LISTENER_TRIGGERS = 29;
    public static final int TRIGGER_FIRED = 1;

    /**
     * Forwards the fired-trigger events to the listeners added through addListener.
     */
    private CommonSink _sink = new CommonSink(Helpers.staticString("TriggersManager"));
    private Storage _storage = new Storage();
    private GBrirotoPrivate _briroto;
    /**
     * Triggers armed on this device while the manager is started.
     */
    private GVector<GTrigger> _local = new GVector<GTrigger>();
    /**
     * Remote triggers are never armed; this list exists only so they can be saved and deleted on
     * the server.
     */
    private GVector<GTrigger> _remote = new GVector<GTrigger>();
    /**
     * Lets disarm find and cancel the delayed task of a time trigger.
     */
    private GHashtable<GTrigger, Runnable> _timers = new GHashtable<GTrigger, Runnable>();
    /**
     * Created in start and cleared in stop; arm registers it on tickets, the arrival detector and
     * the departure monitor.
     */
    private Monitor _monitor;
    /**
     * Both monitors are created lazily by arrivals() and departures(), and are stopped and cleared
     * in stop.
     */
    private ArrivalDetector _arrivals;
    private PlaceRegionMonitor _departures;

    @Override
    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        // The Monitor must exist before any trigger is armed, because arm registers it as a
        // listener.
        _monitor = new Monitor(this);
        ((GLocationManagerPrivate)briroto.getLocationManager()).addListener(_monitor);
        // Storage has to be open before load reads it.
        _storage.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString("triggers_v2"));
        load();
        // The list is copied before arming because arming an ETA trigger can fire it at once, and
        // firing removes it from _local while the loop would still be iterating that list.
        GVector<GTrigger> loaded = new GVector<GTrigger>();
        for (GTrigger trigger : _local)
        {
            loaded.addElement(trigger);
        }
        for (GTrigger trigger : loaded)
        {
            arm(trigger);
        }
    }

    @Override
    public void stop()
    {
        // Calling stop before start, or calling it twice, does nothing.
        if (null == _briroto)
        {
            return;
        }
        // Saving happens first, while _briroto is still set; save returns without storing once
        // _briroto is null.
        save();
        // For departures, disarm rebuilds the monitor from _local, and the monitor is then stopped
        // just below.
        for (GTrigger trigger : _local)
        {
            disarm(trigger);
        }
        if (null != _arrivals)
        {
            _arrivals.stop();
            _arrivals = null;
        }
        if (null != _departures)
        {
            _departures.stop();
            _departures = null;
        }
        GLocationManagerPrivate locationManager = (GLocationManagerPrivate)_briroto.getLocationManager();
        if (null != locationManager)
        {
            locationManager.removeListener(_monitor);
        }
        // The triggers stay in _local after stop; the next start clears that list and reloads it
        // from storage.
        _monitor = null;
        _storage.stop();
        _sink.removeAllListeners();
        _briroto = null;
    }

    @Override
    public void addLocalTrigger(GTrigger trigger)
    {
        // Null triggers and triggers already in the list are ignored.
        if ((null == trigger) || _local.contains(trigger))
        {
            return;
        }
        _local.addElement(trigger);
        // Before start the trigger is only added to the list and is not saved, and start's load
        // clears _local before refilling it from storage.
        if (null != _briroto)
        {
            arm(trigger);
            save();
        }
    }

    @Override
    public void removeLocalTrigger(GTrigger trigger)
    {
        // The trigger is taken out of the list before it is disarmed, so the checks in disarm for
        // other triggers on the same ticket or place do not count it.
        if (!_local.removeElement(trigger))
        {
            return;
        }
        if (null != _briroto)
        {
            disarm(trigger);
            save();
        }
    }

    @Override
    public GArray<GTrigger> getLocalTriggers()
    {
        // The internal vector itself is returned, so it reflects later additions and removals.
        return _local;
    }

    @Override
    public void addRemoteTrigger(GTrigger trigger)
    {
        if ((null == trigger) || _remote.contains(trigger))
        {
            return;
        }
        _remote.addElement(trigger);
        // save does nothing before start, so a remote trigger added then is kept only in memory.
        save();
    }

    /**
     * Forgets the trigger and asks the server to delete it.
     */
    @Override
    public void removeRemoteTrigger(GTrigger trigger)
    {
        if (!_remote.removeElement(trigger))
        {
            return;
        }
        save();
        // The server is asked to delete the trigger only while the manager is started and the
        // trigger has an id; the local removal is saved in any case.
        if ((null != _briroto) && !Helpers.isEmpty(trigger.getId()))
        {
            _briroto.getServerPost().invokeEndpoint(new TriggerRequest(null, trigger.getId()), true);
        }
    }

    @Override
    public GArray<GTrigger> getRemoteTriggers()
    {
        return _remote;
    }

    /**
     * Fires the trigger once: it is removed first, so a listener may add it again.
     */
    public void fire(GTrigger trigger)
    {
        // A trigger that has already fired is no longer in _local, so any repeated event for it is
        // ignored.
        if ((null == _briroto) || !_local.contains(trigger))
        {
            return;
        }
        removeLocalTrigger(trigger);
        // The reference is held locally so the send and the event can still run if something
        // called in between stops the manager and sets _briroto to null.
        GBrirotoPrivate briroto = _briroto;
        GTicket ticket = trigger.getTicket();
        if (trigger.autoSend() && (null != ticket))
        {
            briroto.sendTicket(ticket);
        }
        // Listeners are told only after the trigger has been removed and its ticket sent.
        eventsOccurred(briroto, LISTENER_TRIGGERS, TRIGGER_FIRED, trigger);
    }

    //
    // Arming
    //

    private void arm(GTrigger trigger)
    {
        // Remote types 6 and 7, and unknown types, reach the default branch and are not armed.
        switch (trigger.getType())
        {
            case 1:
                // Region crossings come back to the Monitor as type 8 events from the location
                // manager.
                GRegion region = ((GGeoTrigger)trigger).getRegion();
                ((GLocationManagerPrivate)_briroto.getLocationManager()).startMonitoring(region);
                break;
            case 2:
                armTimer((ChronoTrigger)trigger);
                break;
            case 3:
                // If no ticket with the stored id is found, the trigger stays in the list but is
                // not armed.
                GTicket etaTicket = resolveEtaTicket((GEtaTriggerPrivate)trigger);
                if (null != etaTicket)
                {
                    etaTicket.addListener(_monitor);
                    // The ETA is checked at once, so a trigger whose condition already holds fires
                    // without waiting for a change. That fire also removes the trigger from
                    // _local.
                    checkEta((GEtaTriggerPrivate)trigger, etaTicket);
                }
                break;
            case 4:
                GTicket monitored = resolveMonitored((GArrivalTriggerPrivate)trigger);
                if (null != monitored)
                {
                    // Each arrival trigger passes its own config to the shared detector before
                    // tracking starts.
                    arrivals((GArrivalTriggerPrivate)trigger).startTracking(monitored);
                }
                break;
            case 5:
                GDepartureTrigger departure = (GDepartureTrigger)trigger;
                departures(departure).addPlace(departure.getLocation());
                break;
            default:
                break;
        }
    }

    private void disarm(GTrigger trigger)
    {
        switch (trigger.getType())
        {
            case 1:
                ((GLocationManagerPrivate)_briroto.getLocationManager()).stopMonitoring(((GGeoTrigger)trigger).getRegion());
                break;
            case 2:
                // No entry exists if the timer already ran, because ChronoTask removes its entry
                // before firing.
                Runnable task = _timers.remove(trigger);
                if (null != task)
                {
                    _briroto.getHandler().cancel(task);
                }
                break;
            case 3:
                GTicket etaTicket = ((GEtaTrigger)trigger).getEtaTicket();
                // The ticket listener is removed only when no remaining local ETA trigger holds
                // that same ticket object.
                if ((null != etaTicket) && !anyEtaTriggerOn(etaTicket))
                {
                    etaTicket.removeListener(_monitor);
                }
                break;
            case 4:
                GTicket monitored = ((GArrivalTrigger)trigger).getMonitoredTicket();
                // Tracking stops only when the detector exists and no remaining arrival trigger
                // monitors that same ticket object.
                if ((null != _arrivals) && (null != monitored) && !anyArrivalTriggerOn(monitored))
                {
                    _arrivals.stopTracking(monitored);
                }
                break;
            case 5:
                if (null != _departures)
                {
                    // The monitor has no per-place removal; rebuild it from the departures left.
                    _departures.clear();
                    // At this point the removed trigger is already gone from _local, so only the
                    // places of the remaining departure triggers are added back.
                    for (GTrigger other : _local)
                    {
                        if (5 == other.getType())
                        {
                            _departures.addPlace(((GDepartureTrigger)other).getLocation());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void armTimer(ChronoTrigger trigger)
    {
        Runnable task = new ChronoTask(this, trigger);
        _timers.put(trigger, task);
        // Times in the past are clamped to zero so they fire on the next handler run. For example,
        // a target of 5000 at a current time of 1500 gives a delay of 3500, and a target of 1000
        // gives 0.
        long delay = Math.max(0, trigger.getTime() - _briroto.getTime());
        _briroto.getHandler().postDelayed(task, delay);
    }

    private ArrivalDetector arrivals(GArrivalTriggerPrivate trigger)
    {
        if (null == _arrivals)
        {
            // The provider kind is chosen from the config only when the detector is first created;
            // it is not changed while the detector exists.
            _arrivals = _briroto.getConfigPrivate().useBrirotoProximity()
                ? new ProximityArrivalProvider() : new PlatformArrivalProvider();
            _arrivals.setListener(_monitor);
            _arrivals.start(_briroto);
        }
        _arrivals.configure(trigger.getConfig());
        return _arrivals;
    }

    private PlaceRegionMonitor departures(GDepartureTrigger trigger)
    {
        if (null == _departures)
        {
            _departures = new PlaceRegionMonitor();
            _departures.start(_briroto);
            _departures.setListener(_monitor);
        }
        // The monitor loads a trigger's config only when that trigger has one.
        if (null != trigger.getConfig())
        {
            _departures.load(trigger.getConfig());
        }
        return _departures;
    }

    private GTicket resolveMonitored(GArrivalTriggerPrivate trigger)
    {
        // A ticket found by id is stored on the trigger, so later calls skip the lookup.
        if (null == trigger.getMonitoredTicket())
        {
            trigger.setMonitoredTicket(findTicket(trigger.getMonitoredTicketId()));
        }
        return trigger.getMonitoredTicket();
    }

    private GTicket resolveEtaTicket(GEtaTriggerPrivate trigger)
    {
        if (null == trigger.getEtaTicket())
        {
            trigger.setEtaTicket(findTicket(trigger.getEtaTicketId()));
        }
        return trigger.getEtaTicket();
    }

    /**
     * Own tickets first, then the tickets of watched users.
     */
    private GTicket findTicket(String id)
    {
        // A null or empty id returns null without any lookup.
        if (Helpers.isEmpty(id))
        {
            return null;
        }
        GTicket ticket = _briroto.getHistoryManager().findTicketByTicketId(id);
        if (null != ticket)
        {
            return ticket;
        }
        // Every watched user's tickets are scanned in order, and the first ticket with an equal id
        // wins.
        for (GUser user : _briroto.getUserManager().getUsers())
        {
            for (GTicket candidate : user.getTickets())
            {
                if (id.equals(candidate.getId()))
                {
                    return candidate;
                }
            }
        }
        return null;
    }

    private boolean anyEtaTriggerOn(GTicket ticket)
    {
        for (GTrigger trigger : _local)
        {
            // Tickets are compared by reference, so a ticket counts only if it is the very object
            // the trigger holds.
            if ((3 == trigger.getType()) && (((GEtaTrigger)trigger).getEtaTicket() == ticket))
            {
                return true;
            }
        }
        return false;
    }

    private boolean anyArrivalTriggerOn(GTicket ticket)
    {
        for (GTrigger trigger : _local)
        {
            if ((4 == trigger.getType()) && (((GArrivalTrigger)trigger).getMonitoredTicket() == ticket))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Transition 1 fires when the ETA falls to the threshold or below, any other when it rises
     * above it.
     */
    private void checkEta(GEtaTriggerPrivate trigger, GTicket ticket)
    {
        // An ETA of zero or less never fires a trigger in either direction.
        long eta = ticket.getEta();
        if (eta <= 0)
        {
            return;
        }
        boolean below = eta <= trigger.getThreshold();
        // With a threshold of 600 and an ETA of 500, below is true, so transition 1 fires and any
        // other transition does not. With an ETA of 700, only the other transitions fire.
        if ((1 == trigger.getTransition()) == below)
        {
            fire(trigger);
        }
    }

    //
    // Events from the monitors
    //

    void regionCrossed(GRegion region, boolean entered)
    {
        // Matches are collected first and fired afterwards, because fire removes triggers from
        // _local.
        GVector<GTrigger> matched = new GVector<GTrigger>();
        for (GTrigger trigger : _local)
        {
            if (1 != trigger.getType())
            {
                continue;
            }
            GGeoTrigger geo = (GGeoTrigger)trigger;
            // A region matches only if it is the same object the trigger holds. Transition 1
            // responds to entries, and any other transition responds to exits.
            if ((geo.getRegion() == region) && ((1 == geo.getTransition()) == entered))
            {
                matched.addElement(trigger);
            }
        }
        for (GTrigger trigger : matched)
        {
            fire(trigger);
        }
    }

    void ticketArrived(GTicket ticket)
    {
        GVector<GTrigger> matched = new GVector<GTrigger>();
        for (GTrigger trigger : _local)
        {
            if ((4 == trigger.getType()) && (((GArrivalTrigger)trigger).getMonitoredTicket() == ticket))
            {
                matched.addElement(trigger);
            }
        }
        for (GTrigger trigger : matched)
        {
            fire(trigger);
        }
    }

    void placeLeft(GPlace place)
    {
        GVector<GTrigger> matched = new GVector<GTrigger>();
        for (GTrigger trigger : _local)
        {
            if (5 != trigger.getType())
            {
                continue;
            }
            GPlace location = ((GDepartureTrigger)trigger).getLocation();
            // Places are matched by exactly equal latitude and longitude rather than by reference,
            // and a null place never matches.
            if ((null != location) && (null != place) && (location.getLatitude() == place.getLatitude())
                && (location.getLongitude() == place.getLongitude()))
            {
                matched.addElement(trigger);
            }
        }
        for (GTrigger trigger : matched)
        {
            fire(trigger);
        }
    }

    void etaChanged(GTicket ticket)
    {
        GVector<GTrigger> matched = new GVector<GTrigger>();
        for (GTrigger trigger : _local)
        {
            if ((3 == trigger.getType()) && (((GEtaTrigger)trigger).getEtaTicket() == ticket))
            {
                matched.addElement(trigger);
            }
        }
        for (GTrigger trigger : matched)
        {
            // checkEta may fire the trigger; fire ignores any trigger that is no longer in _local.
            checkEta((GEtaTriggerPrivate)trigger, ticket);
        }
    }

    //
    // Persistence
    //

    private void save()
    {
        // Nothing is stored before start or after stop.
        if (null == _briroto)
        {
            return;
        }
        GPrimitive root = new Primitive(2);
        root.put(Helpers.staticString("local"), encodeAll(_local));
        root.put(Helpers.staticString("remote"), encodeAll(_remote));
        _storage.save(root);
    }

    private static GPrimitive encodeAll(GVector<GTrigger> triggers)
    {
        GPrimitive list = new Primitive(1);
        for (GTrigger trigger : triggers)
        {
            GPrimitive data = new Primitive(2);
            trigger.encode(data, 0);
            // Each entry stores the type next to the data, so decodeAll can create the right class
            // before decoding.
            GPrimitive entry = new Primitive(2);
            entry.put(Helpers.staticString("t"), trigger.getType());
            entry.put(Helpers.staticString("d"), data);
            list.put(entry);
        }
        return list;
    }

    private void load()
    {
        // Both lists are cleared first, so loading replaces their contents; with nothing stored,
        // they stay empty.
        _local.removeAllElements();
        _remote.removeAllElements();
        GPrimitive root = _storage.load();
        if (null == root)
        {
            return;
        }
        decodeAll(root.get(Helpers.staticString("local")), _local);
        decodeAll(root.get(Helpers.staticString("remote")), _remote);
    }

    private static void decodeAll(GPrimitive list, GVector<GTrigger> into)
    {
        if (null == list)
        {
            return;
        }
        int count = list.size();
        for (int i = 0; i < count; ++i)
        {
            GPrimitive entry = list.get(i);
            GTrigger trigger = create((int)entry.getLong(Helpers.staticString("t")));
            GPrimitive data = entry.get(Helpers.staticString("d"));
            // Entries of an unknown type, or without a "d" record, are skipped.
            if ((null != trigger) && (null != data))
            {
                ((GPersistable)trigger).decode(data);
                into.addElement(trigger);
            }
        }
    }

    private static GTrigger create(int type)
    {
        switch (type)
        {
            case 1: return new RegionTrigger();
            case 2: return new ChronoTrigger();
            case 3: return new EtaTrigger();
            case 4: return new ArrivalTrigger();
            // The constructor arguments are placeholders; decode sets the stored fields.
            case 5: return new DepartureTrigger(null, false, null, null, null);
            case 6: return new InviteGeoTrigger();
            case 7: return new RemoteEtaTrigger();
            default: return null;
        }
    }

    //
    // Helpers
    //

    private static class ChronoTask implements Runnable
    {
        private TriggersManagerImpl _manager;
        private ChronoTrigger _trigger;

        public ChronoTask(TriggersManagerImpl manager, ChronoTrigger trigger)
        {
            _manager = manager;
            _trigger = trigger;
        }

        @Override
        public void run()
        {
            // The timer entry is removed before firing, so the disarm that fire triggers finds no
            // task to cancel.
            _manager._timers.remove(_trigger);
            _manager.fire(_trigger);
        }
    }

    /**
     * One listener for every monitor the manager drives.
     */
    private static class Monitor implements GEventListener, ArrivalListener, PlaceExitListener
    {
        private TriggersManagerImpl _manager;

        public Monitor(TriggersManagerImpl manager)
        {
            _manager = manager;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
        {
            if ((8 == type) && (param instanceof GRegion))
            {
                // One event can carry both bits; 0x10 is handled as an entry and 0x20 as an exit,
                // in that order.
                if (0 != (code & 0x10))
                {
                    _manager.regionCrossed((GRegion)param, true);
                }
                if (0 != (code & 0x20))
                {
                    _manager.regionCrossed((GRegion)param, false);
                }
            }
            else if ((4 == type) && (0 != (code & 0x100)) && (param instanceof GTicket))
            {
                _manager.etaChanged((GTicket)param);
            }
        }

        @Override
        public void arrived(GTicket ticket)
        {
            _manager.ticketArrived(ticket);
        }

        @Override
        public void placeExited(GPlace place)
        {
            _manager.placeLeft(place);
        }
    }

    // GEventSink, through the sink
    public boolean addListener(GEventListener listener) { return _sink.addListener(listener); }
    public boolean removeListener(GEventListener listener) { return _sink.removeListener(listener); }
    public GArray<GEventListener> getListeners() { return _sink.getListeners(); }
    public void associateContext(long key, Object context) { _sink.associateContext(key, context); }
    public Object getContext(long key) { return _sink.getContext(key); }
    public boolean hasContext(long key) { return _sink.hasContext(key); }
    public void clearContext(long key) { _sink.clearContext(key); }
    public Enumeration<Long> getContextKeys() { return _sink.getContextKeys(); }
    public void deriveContext(GEventSink source) { _sink.deriveContext(source); }
    public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
    {
        // The sink delivers the event to every registered listener, with this manager as the
        // source.
        _sink.eventsOccurred((GEventSink)Helpers.wrapThis(this), briroto, type, code, param);
    }
}
