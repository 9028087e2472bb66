package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GHistoryManager;
import com.briroto.android.api.GRoutingConfigProvider;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GActivityListener;
import com.briroto.android.hal.GActivityProvider;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Tracks ETA routes for the active tickets and follows activity recognition to adjust the travel
 * mode. Each ticket maps to one RouteTracker, and tickets whose destinations fall within 150 m
 * share a tracker.
 */
class DirectionsManager
    implements GDirectionsManagerPrivate, GEventListener, GActivityListener
{
    private ConfigStorage settingsStore = new ConfigStorage();
    private GBrirotoPrivate briroto;
    private GHistoryManager historyManager;
    private GPrimitive settings;
    private GRoutingConfigProvider routingConfigProvider;
    private GActivityProvider activityProvider;
    /**
     * Created only when ETA is first enabled and set back to null when it is disabled, so code
     * that can run outside that window checks it for null.
     */
    private GHashtable<GTicketPrivate, RouteTracker> routes;
    private int travelMode = 0;
    private int etaQueryMode = 0;
    private int deviceActivity = 0;
    /**
     * Shared by ETA and activity recognition, so the briroto listener is added at most once,
     * whichever feature turns on first.
     */
    private boolean listenerAdded = false;
    private boolean etaEnabled = false;
    private boolean paused = false;
    private boolean activityRecognitionEnabled = false;
    private boolean activityRegistered = false;

    public DirectionsManager()
    {
    }

    @Override
    public void start(GBrirotoPrivate parent)
    {
        // Save reference to briroto object
        briroto = parent;
        // The history manager has to be set before ETA is enabled below, because enabling ETA
        // walks its tickets.
        historyManager = briroto.getHistoryManager();
        etaEnabled = false;

        // Open up our settings store
        settingsStore.open(briroto.getContextHolder(), briroto.getPrefix(), null, Helpers.staticString("directions_mgr"));
        settings = load();

        // Pull out the last travel mode we used
        if (settings.hasKey(Helpers.staticString("travel_mode"))) {
            // Restores the travel mode saved by applyTravelMode, so it survives a restart.
            travelMode = (int)settings.getLong(Helpers.staticString("travel_mode"));
        }

        // Turn on ETA if the ETA mode asks for it
        if (2 == briroto.getEtaMode()) {
            setEtaEnabled(true);
        }
    }

    @Override
    public void stop()
    {
        // Activity updates are stopped while the provider reference still exists, because
        // stopActivityUpdates does nothing when the provider is null.
        stopActivityUpdates();
        activityProvider = null;

        // Turn off ETA now
        setEtaEnabled(false);

        // Remove our listener, if present
        if (listenerAdded) {
            // Runs before briroto is cleared below, since removing the listener needs it.
            briroto.removeListener(createEventListener());
            listenerAdded = false;
        }

        // Nuke our settings references
        settings = null;
        settingsStore.stop();
        historyManager = null;
        briroto = null;
    }

    //
    // GDirectionsManager implementation
    //

    @Override
    public boolean isActivityRecognitionEnabled()
    {
        return (activityRecognitionEnabled);
    }

    @Override
    public int getDeviceActivity()
    {
        return deviceActivity;
    }

    @Override
    public void enableActivityRecognition(boolean enable)
    {
        // Returns early when the state is unchanged or the manager isn't started. If the device
        // has no activity support, enabling also returns early and the flag stays false.
        if (enable == activityRecognitionEnabled || briroto == null) {
            return;
        }

        if (enable) {
            if (!ensureActivityProvider()) {
                return;
            }
            if (!listenerAdded) {
                briroto.addListener(createEventListener());
                listenerAdded = true;
            }
        }

        activityRecognitionEnabled = enable;
        // Updates only start if the briroto is started and sharing. Otherwise they begin later, on
        // a state event.
        refreshActivityUpdates();
    }

    @Override
    public int getEtaQueryMode()
    {
        return etaQueryMode;
    }

    @Override
    public void setEtaQueryMode(int newEtaQueryMode)
    {
        // Set the new mode, it will affect new requests
        etaQueryMode = newEtaQueryMode;

        // Handle active requests affected by mode change
        refreshAllTickets();
    }

    @Override
    public GRoutingConfigProvider getRoutingConfigProvider()
    {
        return routingConfigProvider;
    }

    @Override
    public void setRoutingConfigProvider(GRoutingConfigProvider provider)
    {
        if (briroto == null) {
            return;
        }

        // Set config provider
        routingConfigProvider = provider;
    }

    @Override
    public void setPaused(boolean flag)
    {
        if (flag == paused) {
            return;
        }

        // Unpause specified requests
        paused = flag;
        // Trackers are paused only while ETA is on, so routes is non-null here. Resuming also
        // refreshes every route straight away.
        if (!paused) {
            if (etaEnabled) {
                Enumeration<GTicketPrivate> ticketEnum = routes.keys();
                while (ticketEnum.hasMoreElements()) {
                    GTicketPrivate ticket = ticketEnum.nextElement();
                    routes.get(ticket).setPaused(false);
                }
            }
            refreshAllRoutes();
        } else {

            // Pause specified running requests
            if (etaEnabled) {
                Enumeration<GTicketPrivate> ticketEnum = routes.keys();
                while (ticketEnum.hasMoreElements()) {
                    GTicketPrivate ticket = ticketEnum.nextElement();
                    routes.get(ticket).setPaused(true);
                }
            }
        }
    }

    @Override
    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public boolean isDeviceStationary()
    {
        // Reports stationary only from the "still" activity (4), and only while recognition is
        // enabled.
        return (activityRecognitionEnabled && (4 == deviceActivity));
    }

    // Applies the current travel mode to the active tickets
    private void applyTravelModeToTickets()
    {
        TravelModeUpdate update = new TravelModeUpdate(travelMode, null);
        GArray<GTicket> historyTickets = historyManager.getTickets();
        for (int ii=0, length=historyTickets.length(); ii<length; ++ii) {
            GTicketPrivate historyTicket = (GTicketPrivate)historyTickets.at(ii);

            // Skip inactive tickets
            if (!historyTicket.isActive()) {
                continue;
            }

            historyTicket.updateTravelMode(update);
        }
    }

    @Override
    public void setTravelMode(int travelMode)
    {
        // Fail on invalid mode
        if (travelMode != 0 &&
            travelMode != 1 &&
            travelMode != 2 &&
            travelMode != 3 &&
            travelMode != 5)
        {
            return;
        }

        applyTravelMode(travelMode);
    }

    @Override
    public int getTravelMode()
    {
        return travelMode;
    }

    @Override
    public void setTravelModeForTicket(GTicket ticket, int travelMode)
    {
        if (null == briroto || null == ticket) {
            return;
        }
        // Skip this if the travel mode is the same as the existing mode
        GTravelMode mode = ticket.getTravelMode();
        // A ticket with no travel mode yet is always updated.
        if (null != mode && mode.getMode() == travelMode) {
            return;
        }
        TravelModeUpdate update = new TravelModeUpdate(travelMode, null);

        ((GTicketPrivate)ticket).updateTravelMode(update);

        if (null == routes) {
            return;
        }

        RouteTracker route = routes.get(ticket);

        if (null != route) {
            route.updateTravelMode(update);
            // The route gets the new mode even while paused or with ETA off. Only the refresh
            // waits.
            if (!paused && etaEnabled) {
                route.refresh();
            }
        }
    }

    //
    // GDirectionsManagerPrivate helpers
    //

    private void applyTravelMode(int newTravelMode)
    {
        // Skip if we're not changing
        if (newTravelMode == travelMode || briroto == null) {
            return;
        }

        // Remember this mode and save it off
        travelMode = newTravelMode;
        // Persisted before the tickets are updated, so a saved mode matches what gets applied.
        settings.put(Helpers.staticString("travel_mode"), travelMode);
        save();

        // Change travel mode
        applyTravelModeToTickets();

        // Kick start an update for the new mode
        refreshAllRoutes();
    }

    @Override
    public void setEtaEnabled(boolean eta)
    {
        // If no change in state, we're done here
        if (eta == etaEnabled) {
            return;
        }

        // Set before startEta runs, so its ticket refresh and any events it raises are handled,
        // since refreshNavigation and eventsOccurred check etaEnabled.
        etaEnabled = eta;

        // Routes are only started or stopped while attached to briroto
        if (null != briroto) {
            if (eta) {
                startEta();
            } else {
                // Clears routes and sets it to null, so later calls must handle a null table.
                stopAllRoutes();
            }
        }
    }

    @Override
    public void refreshNavigation(GTicketPrivate ticket)
    {
        // If ETA is not enabled, we don't need to do anything
        if (!etaEnabled) {
            return;
        }

        // If the ticket should navigate, add it to our map if necessary
        if (shouldNavigate(ticket)) {
            RouteTracker route = findRoute(ticket);
            if (null != route) {
                // If the destination moved 150 m or more, the ticket is moved to a new or shared
                // tracker. Within 150 m, it keeps its current tracker.
                if (!isNear(ticket.getDestination(), route.getDestination())) {
                    detachTicket(ticket, route);
                    attachTicket(ticket);
                }
            } else {
                attachTicket(ticket);
            }
        } else {
            // Remove from our map, as the ticket no longer navigates
            RouteTracker route = findRoute(ticket);
            if (null != route) {
                detachTicket(ticket, route);

                // In query mode 1, clear route and ETA of an active ticket
                if (1 == etaQueryMode && ticket.isActive()) {
                    ticket.setRoute(null);
                    ticket.setEta(0, 0);
                }
            }
        }
    }

    @Override
    public void setActive(boolean active)
    {
        // In query mode 1, navigation depends on whether the app is active, so a change in app
        // state rechecks every active ticket.
        if (1 == etaQueryMode) {
            refreshAllTickets();
        }

        // Refresh ETAs if active
        if (active) {
            refreshAllRoutes();
        }
    }

    @Override
    public GDirections queryDirections(GLatLng origin, GLatLng destination, int travelMode, GPrimitive providerOptions)
    {
        // Validate the request
        if (null == briroto || null == origin || null == destination) {
            return null;
        }

        // Create our response object
        GDirectionsPrivate response = new DirectionsRequest(briroto.getTime(), origin, destination, travelMode);

        // Figure out the options to use
        if (null == providerOptions) {
            providerOptions = briroto.getConfig().getDirectionsProvider();
        }

        // Provider 4 needs the server address and access token
        GPrimitive extras = CoreFactory.createPrimitive(2);
        // Source 4 fails the whole query, returning null, when no access token exists.
        if ((int)providerOptions.getLong(Helpers.staticString("src")) == 4) {
            String accessToken = briroto.getAccessToken();
            if (Helpers.isEmpty(accessToken)) {
                return null;
            }
            extras.put(CoreFactory.createString("base_url"), briroto.getBaseUrl());
            extras.put(CoreFactory.createString("access_token"), accessToken);
        }

        // Ask for directions on the job queue
        response.fetchingStarted(briroto);
        DirectionsFetcher.fetch(briroto.getJobQueue(), providerOptions, extras, response);

        // And return our response
        return (response);
    }

    //
    // GEventListener implementation
    //

    @Override
    public void eventsOccurred(GBriroto host, int event, int extra, Object object)
    {
        // ETA and activity handlers run independently, since one listener serves both.
        if (etaEnabled) {
            handleTicketEvent(host, event, extra, object);
        }
        if (activityRecognitionEnabled) {
            handleBrirotoEvent(host, event, extra, object);
        }
    }

    //
    // Helpers
    //

    public void handleTicketEvent(GBriroto host, int event, int extra, Object object)
    {
        if (1 == event) {
            // Bit 0x20 re-evaluates activity updates and replays "added" events for existing
            // history tickets, which attaches listeners to them as if new.
            if ((extra & 0x20) != 0) {
                // Force recheck
                refreshActivityUpdates();

                // Replay added events for the history tickets
                historyManager.simulateAddedEvents(createEventListener());
                return;
            }

            if ((extra & 0x8000) != 0) {
                // Handle the event, then listen to started or pending tickets
                GTicket ticket = (GTicket)object;
                // A listener is attached only to tickets whose state has bit 0x02 or 0x10 set.
                if ((ticket.getState() & 0x12) != 0) {
                    refreshTicketFromEvent(object);
                    ticket.addListener(createEventListener());
                }
            } else if ((extra & 0x10000) != 0) {
                // Handle the event, then unregister listener
                refreshTicketFromEvent(object);
                ((GTicket)object).removeListener(createEventListener());
            }
        } else if (4 == event) {
            if ((extra & 0x40) != 0) {
                refreshTicketFromEvent(object);
            }

            if ((extra & 8) != 0) {
                refreshTicketFromEvent(object);
            }

            if ((extra & 0x1000000) != 0) {
                refreshTicketFromEvent(object);
            }

            if ((extra & 0x4000) != 0) {
                // Only refreshed in query mode 1
                if (1 == etaQueryMode) {
                    refreshTicketFromEvent(object);
                }
            }

            // Refreshes before removing the listener, so the final state change still detaches the
            // route.
            if ((extra & 2) != 0) {
                refreshTicketFromEvent(object);

                // Stop listening to this ticket
                ((GTicket)object).removeListener(createEventListener());
            }

            if ((extra & 1) != 0) {
                // Apply our current travel mode to this ticket
                ((GTicketPrivate)object).updateTravelMode(new TravelModeUpdate(travelMode, null));
            }
        }
    }

    public void handleBrirotoEvent(GBriroto host, int event, int extra, Object object)
    {
        if (65538 == event) {
            // Either flag can change whether updates are allowed, so both re-evaluate
            // registration.
            if ((extra & 0x2000) != 0) {
                refreshActivityUpdates();
            }

            if ((extra & 0x4000) != 0) {
                refreshActivityUpdates();
            }
        }
    }

    //
    // Create Listener
    //

    private GEventListener createEventListener()
    {
        // Wraps this manager for use as a listener. The same call is used to add and to remove it.
        return Helpers.wrapThis(this);
    }

    private void refreshTicketFromEvent(Object object)
    {
        refreshNavigation((GTicketPrivate)object);
    }

    //
    // Settings Helpers
    //

    private GPrimitive load()
    {
        // Try to load our primitive
        GPrimitive prim = settingsStore.load();
        if (null == prim) {
            // On the first run, or when nothing is stored, starts from an empty settings
            // primitive.
            prim = new Primitive(2);
        }
        return prim;
    }

    private void save()
    {
        // Persist our settings primitive
        settingsStore.save(settings);
    }

    //
    // Activity Recognition Helpers
    //

    @Override
    public void activityRecognized(int activity, int confidence)
    {
        Debug.log(3, "[DirectionsManager.activityRecognized] Activity: " + activityName(activity));

        // Tilting is ignored
        if (5 != activity) {
            updateDeviceActivity(activity);
            // Activities 4 (still) and 0 (unknown) keep the current mode, through
            // mapActivityToMode.
            applyTravelMode(mapActivityToMode(activity));
        }
    }

    private void refreshActivityUpdates()
    {
        if (isActivityUpdateAllowed()) {
            startActivityUpdates();
        } else {
            stopActivityUpdates();
        }
    }

    private void startActivityUpdates()
    {
        if (!activityRegistered && activityProvider != null) {
            // The interval is 30000 ms, which is 30 seconds. The registered flag prevents
            // registering twice.
            activityProvider.registerUpdates(createActivityListener(), 30000L);
            activityRegistered = true;
        }
    }

    private void stopActivityUpdates()
    {
        if (activityRegistered && activityProvider != null) {
            activityProvider.removeUpdates(createActivityListener());
            // Resets both the activity and the travel mode to 0 in memory only. The saved travel
            // mode is left unchanged.
            deviceActivity = 0;
            travelMode = 0;

            activityRegistered = false;
        }
    }

    private boolean ensureActivityProvider()
    {
        if (activityProvider == null) {
            activityProvider = HalFactory.createActivityProvider(briroto.getContextHolder().getContext());
        }

        // An unsupported provider is dropped, so the next enable creates a fresh one.
        boolean supported = activityProvider.isSupported();
        if (!supported) {
            activityProvider = null;
        }

        return supported;
    }

    private int mapActivityToMode(int activity)
    {
        // Vehicle, bicycle and foot map to the travel mode of the same number
        switch (activity) {
            case 1:
            case 2:
            case 3:     return activity;
            default:    return travelMode;
        }
    }

    private void updateDeviceActivity(int activity)
    {
        if (activity == deviceActivity || briroto == null) {
            return;
        }

        deviceActivity = activity;
        briroto.getLocationManagerPrivate().updateProfile(false);

        // Updates the location profile on every activity change. The post timer is reset only when
        // the device starts moving, not when it becomes still.
        if (4 != deviceActivity) {
            briroto.getServerPost().resetPostTimer();
        }
    }

    private boolean isActivityUpdateAllowed()
    {
        // Check if activity recognition is enabled
        if (!activityRecognitionEnabled) {
            return false;
        }

        // See if a activity provider is installed
        if (null == activityProvider) {
            return false;
        }

        // If no briroto refs, we're shutting down
        if (null == briroto) {
            return false;
        }

        // Any reason to stop?
        if (!briroto.isStarted() || !briroto.isSharing()) {
            return false;
        }

        return true;
    }

    private GActivityListener createActivityListener()
    {
        return Helpers.wrapThis(this);
    }

    private static String activityName(int activity)
    {
        switch (activity) {
            case 1:     return Helpers.staticString("in_vehicle");
            case 2:     return Helpers.staticString("on_bicycle");
            case 3:     return Helpers.staticString("on_foot");
            case 4:     return Helpers.staticString("still");
            case 5:     return Helpers.staticString("tilting");
            default:    return Helpers.staticString("unknown");
        }
    }

    //
    // Private helpers
    //

    // Refreshes all tracked routes
    private void refreshAllRoutes()
    {
        // If we're paused or not fetching, we're done here
        if (paused || !etaEnabled || null == routes) {
            return;
        }

        // Walk all our active requests and update them
        Enumeration<GTicketPrivate> ticketEnum = routes.keys();
        while (ticketEnum.hasMoreElements()) {
            GTicketPrivate ticket = ticketEnum.nextElement();
            RouteTracker route = routes.get(ticket);
            route.refresh();
        }
    }

    private void refreshAllTickets()
    {
        GArray<GTicket> tickets = historyManager.getTickets();
        for (int ii=0, length=tickets.length(); ii<length; ++ii) {
            GTicketPrivate historyTicket = (GTicketPrivate)tickets.at(ii);

            // Skip inactive tickets
            if (!historyTicket.isActive()) {
                continue;
            }

            refreshNavigation(historyTicket);
        }
    }

    private void startEta()
    {
        // Create the hashtable lazily
        if (null == routes) {
            routes = new GHashtable<GTicketPrivate, RouteTracker>();
        }

        // Listen for briroto events if no listener exists
        if (!listenerAdded) {
            briroto.addListener(createEventListener());
            listenerAdded = true;
        }

        // Prime our initial request
        refreshAllTickets();
    }

    private void stopAllRoutes()
    {
        // Requires routes to be non-null, which holds because this is only called after ETA was
        // enabled.
        Enumeration<GTicketPrivate> ticketEnum = routes.keys();
        while (ticketEnum.hasMoreElements()) {

            // Get current ticket and request
            GTicketPrivate ticket = ticketEnum.nextElement();
            // The ticket ETA is cleared only while briroto is still started, so it is skipped
            // during shutdown.
            if (briroto.isStarted()) {
                ticket.updateEta(0, 0, 0, 0, null);
            }
            RouteTracker route = routes.get(ticket);

            // Remove hashtable reference
            route.removeTicket(ticket);

            // Stop this request
            route.stop();
        }
        routes.clear();
        routes = null;
    }

    private RouteTracker findRoute(GTicketPrivate ticket)
    {
        return (routes.get(ticket));
    }

    private boolean shouldNavigate(GTicketPrivate ticket)
    {
        // In any query mode but 0, require an active app or a watcher
        if (0 != etaQueryMode) {
            // In modes other than 0, navigation also needs the app active or someone watching the
            // ticket.
            if (!briroto.isActive() && !ticket.isSomeoneWatching()) {
                return (false);
            }
        }

        // Check if the ticket is running and visible
        return (ticket.isActive() && ticket.isVisible() && null != ticket.getDestination() && null != ticket.getBriroto());
    }

    private boolean isNear(GLatLng p1, GLatLng p2)
    {
        // There's a fuzzy buffer regarding lat/lngs, since they may
        // come in slightly differently each time. Decide if the
        // difference between the point we want to travel to and the
        // current destination is less than this buffer
        final int K_RADIUS_SHOULD_MATCH = 150;

        // The distance is truncated to whole metres. For example, 149.9 m becomes 149 and matches,
        // while 150.2 m becomes 150 and does not.
        return ((int)Location.distance(p1.getLatitude(), p1.getLongitude(), p2.getLatitude(), p2.getLongitude()) < K_RADIUS_SHOULD_MATCH);
    }

    private void detachTicket(GTicketPrivate ticket, RouteTracker route)
    {
        route.removeTicket(ticket);
        routes.remove(ticket);

        // Stop the route once no tickets use it
        if (!route.hasTickets()) {
            // Shared trackers keep running until their last ticket leaves.
            route.stop();
        }
    }

    // Attaches the ticket, creating a new route as needed
    private void attachTicket(GTicketPrivate ticket)
    {
        // Create a new tracker if necessary
        RouteTracker route = findSharedRoute(ticket);
        if (null == route) {
            // The first ticket creates and starts the tracker. Later tickets heading to a nearby
            // destination only join it.
            route = new TicketRouteTracker(ticket);
            route.start(briroto);
        }

        // Either inherit newly created route or simply reuse another
        route.addTicket(ticket);
        routes.put(ticket, route);
    }

    // Given a new ticket, see if we already have a tracker available to reuse
    private RouteTracker findSharedRoute(GTicketPrivate ticket)
    {
        // Look for this one in our hashtable
        Enumeration<GTicketPrivate> ticketEnum = routes.keys();
        while (ticketEnum.hasMoreElements()) {
            GTicketPrivate existing = ticketEnum.nextElement();
            RouteTracker route = routes.get(existing);
            // Returns the first tracker whose destination is within 150 m. If several qualify,
            // which one is found depends on the enumeration order.
            if (isNear(ticket.getDestination(), route.getDestination())) {
                return (route);
            }
        }

        // Don't have a matching route on file
        return (null);
    }
}
