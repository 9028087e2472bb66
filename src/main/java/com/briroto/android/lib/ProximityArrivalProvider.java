package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GProximityListener;
import com.briroto.android.core.GProximityProvider;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

/**
 * Provider that detects arrivals using proximity regions.
 */
class ProximityArrivalProvider implements ArrivalDetector
{
    /**
     * ProximityArrivalProvider constructor. Everything is set up in start.
     */
    public ProximityArrivalProvider()
    {
    }

    /** Set the listener that receives arrival events from the arrival detectors. */
    @Override
    public void setListener(ArrivalListener listener)
    {
        this.listener = listener;
    }

    /**
     * Add a ticket to the internal hash of tickets and start
     * tracking arrivals for it.
     *
     * @param ticket  The ticket to start tracking.
     */
    @Override
    public void startTracking(GTicket ticket)
    {
        // Figure out the lat/lng of the destination
        GLatLng latLng = ticket.getDestination();
        // The ticket id becomes the region name, so each region can be matched to its ticket.
        String name = ticket.getId();

        // Create a region and associate it with this ticket
        ProximityRegion region = new ProximityRegion(latLng.getLatitude(), latLng.getLongitude(), AUTO_PROX_RADIUS, AUTO_PROX_ACCURACY, name);
        // The table is the only link from a region back to its ticket; regionEntered depends on
        // it.
        ticketRegions.put(ticket, region);

        // Have the proximity provider start monitoring this region, we'll get a callback later
        provider.startMonitoring(region);

        // Let's add some diagnostics to be helpful
        ((GBrirotoPrivate)briroto).getDiagnosticsManager().logEvent(ticket,
            Helpers.staticString("arrival_detection"),
            Helpers.staticString("autoprox_arrival_provider"),
            Helpers.staticString("tracking_started"),
            43L);
    }

    /**
     * Remove a ticket from the internal hash of tracked tickets and stop
     * detecting arrivals for it.
     *
     * @param ticket  The ticket to stop tracking.
     */
    @Override
    public void stopTracking(GTicket ticket)
    {
        // Retrieve the region for this ticket
        GRegion region = ticketRegions.get(ticket);

        // If there's something to stop, stop it!
        if (null != region)
        {
            // A ticket that was never added has no region, so there is nothing to stop.
            provider.stopMonitoring(region);
        }

        ticketRegions.remove(ticket);
    }

    /**
     * Remove all tickets from the internal hash of tracked tickets and call
     * removeTicket on each of them.
     */
    @Override
    public void stopAll()
    {
        // Build a vector from our enumeration so we can run through and remove each ticket
        GVector<GTicket> tickets = new GVector<GTicket>();
        // Keys are copied first because removeTicket removes entries from the table being walked.
        Enumeration<GTicket> e = ticketRegions.keys();
        while (e.hasMoreElements())
        {
            GTicket ticket = e.nextElement();
            tickets.addElement(ticket);
        }

        // Go through and remove each ticket
        int length = tickets.length();
        for (int i = 0; i < length; i++)
        {
            stopTracking(tickets.at(i));
        }
    }

    /** Supply the autoprox provider with new locations. */
    public void locationChanged(GLocation location)
    {
        // Pass along new locations to the provider
        provider.locationChanged(location);
    }

    /**
     * Supply the hash with the region that was entered and we'll figure out which
     * ticket it belongs to, then dispatch the arrival.
     *
     * @param region  The geofence to check ticket ownership for.
     */
    public void regionEntered(GRegion region)
    {
        // We'll track down the ticket that corresponds to this region
        GTicket ticket = null;
        // The region is looked up by identity against every stored region; the last match wins.
        Enumeration<GTicket> keys = ticketRegions.keys();

        // Loop over each ticket
        while(keys.hasMoreElements())
        {
            GTicket currentTicket = keys.nextElement();

            // Have we found a match?
            if(ticketRegions.get(currentTicket) == region)
            {
                ticket = currentTicket;
            }
        }

        // If we found a ticket, dispatch the arrival!
        if (null != ticket)
        {
            // Logging only happens at debug level 1 or lower.
            if (Debug.getLevel() <= 1)
            {
                Helpers.log(1, "[Ticket arrival triggered] Provider: AutoProxProvider ");
            }

            // Add a diagnostics message
            ((GBrirotoPrivate)briroto).getDiagnosticsManager().logEvent(ticket,
                Helpers.staticString("arrival_detection"),
                Helpers.staticString("autoprox_arrival_provider"),
                Helpers.staticString("arrival_detected"),
                43L);

            // Dispatch the arrival!
            if (null != listener)
            {
                // A null listener means the arrival is only logged, not delivered.
                listener.arrived(ticket);
            }
        }
    }

    /**
     * start needs to create a new proximity provider
     * along with a new RegionEventListener to catch geofences as they occur.
     *
     * @param briroto  The Briroto instance to work with.
     */
    @Override
    public void start(GBriroto briroto)
    {
        // A fresh table per start means tickets from an earlier run are never tracked again.
        ticketRegions = new GHashtable<GTicket,GRegion>();
        this.briroto = briroto;

        // Create the proximity provider
        provider = new ProximityProvider(briroto.getHandler());
        // The region listener forwards geofence entries back to regionEntered on this instance.
        RegionEventListener regionListener = new RegionEventListener(Helpers.wrapThis(this));
        provider.setProximityListener(regionListener);

        // Create our location listener which will pass updates on to the provider
        eventListener = new LocationEventListener();
        eventListener.start(Helpers.wrapThis(this),briroto);
    }

    /**
     * When stopped, we'll need to shut down all
     * geofences. Call removeAllTickets to take care of it.
     */
    @Override
    public void stop()
    {
        // Regions must be stopped before the table is cleared, or the provider would keep
        // monitoring them.
        stopAll();
        ticketRegions = null;
        listener = null;
        // The location listener is detached so no further locations reach the provider after stop.
        eventListener.stop();
        eventListener = null;
        briroto = null;
    }

    /**
     * Nothing to load for this provider.
     */
    @Override
    public void configure(GPrimitive details)
    {
    }

    /** Listener that receives arrival events. */
    private ArrivalListener listener;
    /** Proximity provider monitoring the regions */
    private GProximityProvider provider;
    /** Hash table used to match tickets to proximity regions. */
    private GHashtable<GTicket, GRegion> ticketRegions;
    /** Briroto instance */
    private GBriroto briroto;
    /** Event listener. */
    private LocationEventListener eventListener;

    /** Class that handles callbacks when locations are obtained from the platform. */
    private static class LocationEventListener implements GEventListener
    {
        // Inherited from GEventListener
        /**
         * Handles location events from BrirotoImpl and processes new locations if they are
         * relevant for the provider.
         *
         * @param briroto  Source BrirotoImpl instance that is posting events. May be null.
         * @param category  Category of event. Must be checked since events may be
         *                  filtered before non-mask flags are checked.
         * @param type  Mask of events. Must be checked for relevancy to this
         *              ArrivalDetector.
         * @param object  Object that expands on the event. By default will hold
         *                the source BrirotoImpl instance but user may set it differently.
         */
        @Override
        public void eventsOccurred(GBriroto briroto, int category, int type, Object object)
        {
            // We only unpack location changes
            if ((1 == category) && ((type & 0x100) != 0))
            {
                // Get the new location and pass it along to the provider
                GLocation location = this.briroto.getUserManager().getSelf().getLocation();
                // Category 1 with bit 0x100 set marks a location change; the latest own location
                // is forwarded.
                provider.locationChanged(location);
            }
        }

        /**
         * @return
         *      The GEventListener configured for LocationEventListener.
         */
        protected GEventListener getEventListener()
        {
            // The same wrapped reference is used for add and remove so the listener can be
            // unregistered.
            return Helpers.wrapThis(this);
        }

        /**
         * Set up the provider and briroto listener.
         *
         * @param provider  The ProximityArrivalProvider instance that is supplying this class.
         * @param briroto  The Briroto instance to listen to new locations from.
         */
        public void start(ProximityArrivalProvider provider, GBriroto briroto)
        {
            this.provider = provider;
            this.briroto = briroto;

            // Pass new locations along to the provider
            briroto.addListener(getEventListener());
        }

        /**
         * Clean up the listener.
         */
        public void stop()
        {
            // Don't pass location changes to the provider anymore!
            briroto.removeListener(getEventListener());
        }

        // Instance variables

        /** The ProximityArrivalProvider that receives new locations. */
        private ProximityArrivalProvider provider;
        /** The BrirotoImpl instance to pull the latest locations from. */
        private GBriroto briroto;
    }

    /**
     * Class used to handle geofence events from the proximity provider.
     */
    private static class RegionEventListener implements GProximityListener
    {
        /**
         * Constructor sets the instance used to interact with our tickets.
         *
         * @param provider  The main proximity arrival provider instance.
         */
        public RegionEventListener(ProximityArrivalProvider provider)
        {
            // All region events are routed through this provider to find the owning ticket.
            this.provider = provider;
        }

        /**
         * Called when the region has been entered. Just passes along to our
         * wrapped class and lets it figure it out.
         *
         * @param region  The geofence that was entered.
         */
        @Override
        public void regionEntered(GRegion region)
        {
            this.provider.regionEntered(region);
        }

        /**
         * Called when the region has been exited. We don't do anything for
         * this yet.
         *
         * @param region  The geofence that the user is leaving.
         */
        @Override
        public void regionLeft(GRegion region)
        {
        }

        // Instance variables

        /** Reference to our ProximityArrivalProvider. */
        private ProximityArrivalProvider provider;
    }

    // Constants
    /** Radius around destination we'll look for arrivals */
    private static final double AUTO_PROX_RADIUS   = 60.0;
    /** Accuracy we require to make a determination */
    private static final double AUTO_PROX_ACCURACY = 3.0;
}
