/*
 * Detects arrival at ticket destinations with platform region monitoring. startTracking builds a
 * proximity region of arrivalRadius around the destination, stores it on the ticket and keys the
 * ticket by its id in tickets. The region listener passes region-entered events to
 * onRegionEntered, which maps the region id back to the ticket. That event is dropped if the last
 * known location lies beyond filterRadius; otherwise it is logged and the ArrivalListener is told.
 * start() must run before tracking because it creates the table and the listener, and stop()
 * untracks everything and releases both.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GLocationManager;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.core.GRegion;
import com.briroto.android.hal.GHashtable;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

class PlatformArrivalProvider
    implements ArrivalDetector
{
    /**
     * Radius of each monitored region, in the units used by GLocation.distanceTo. configure() can
     * replace it, and the new value only affects regions created afterwards.
     */
    private double arrivalRadius = 60;
    /**
     * Largest distance from a region at which an entered event is still accepted. It can be
     * changed by configure().
     */
    private double filterRadius = 1000;

    private GHashtable<String, GTicket> tickets;
    private GBriroto briroto;
    private GLocationManagerPrivate locationManager;
    private ArrivalListener listener;
    private LocationRegionListener regionListener;

    private boolean isLocationClose(GRegion region)
    {
        // Verify we have a current location
        GLocation location = locationManager.getLocationProvider().getLastKnownLocation();
        // With no known fix the event cannot be checked, so it is accepted.
        if (location == null)
        {
            // If not, assume it's still legit
            return true;
        }
        // Verify we are within filter radius of triggering region
        double distance = location.distanceTo(region);
        if (Debug.getLevel() <= 1)
        {
            Helpers.log(1, CoreFactory.createStringBuilder(500)
                    .append("[PlatformArrivalProvider.isLocationClose] Distance: ")
                    .append(Helpers.toString(distance, 0))
                    .append(" Filter radius: ")
                    .append(Helpers.toString(filterRadius, 0))
                    .toString());
        }
        // For example, a distance of 1200 with the default radius of 1000 is filtered out, while
        // 800 passes; a distance equal to the radius also passes.
        if (distance > filterRadius)
        {
            Helpers.log(1, "[PlatformArrivalProvider.isLocationClose] Filtering out region entered event with distance > filter radius.");
            return false;
        }
        return true;
    }

    private void startMonitoring(GTicketPrivate ticket)
    {
        GLatLng loc = ticket.getDestination();
        // A ticket without a destination gets no region, so this provider never reports its
        // arrival.
        if (loc == null)
        {
            return;
        }

        String ticketId = ticket.getId();
        // The ticket id is used as the region id, which is how onRegionEntered finds the ticket
        // again.
        ProximityRegion region = new ProximityRegion(loc.getLatitude(), loc.getLongitude(), arrivalRadius, 3, ticketId);
        tickets.put(ticketId, ticket);
        ticket.setXoaRegion(region);
        // The ticket is stored in the table before monitoring begins, so a region event that fires
        // at once can still be looked up.
        locationManager.startMonitoring(region);

        // Log
        ((GBrirotoPrivate)briroto).getDiagnosticsManager()
                .logEvent(ticket, Helpers.staticString("arrival_detection"),
                          Helpers.staticString("platform_arrival_provider"),
                          Helpers.staticString("tracking_started"),
                          43L);
    }

    private void stopMonitoring(GTicketPrivate ticket)
    {
        // Only tickets that carry a region are untracked; calling this for any other ticket does
        // nothing.
        GRegion region = ticket.getXoaRegion();
        if (region != null)
        {
            locationManager.stopMonitoring(region);
            tickets.remove(ticket.getId());
            ticket.setXoaRegion(null);
        }
    }

    private void notifyArrival(GTicket ticket)
    {
        if (Debug.getLevel() <= 1)
        {
            Helpers.log(1, "[Ticket arrival triggered] Provider: PlatformArrivalProvider ");
        }

        // Log
        ((GBrirotoPrivate)briroto).getDiagnosticsManager()
                .logEvent(ticket, Helpers.staticString("arrival_detection"),
                          Helpers.staticString("platform_arrival_provider"),
                          Helpers.staticString("arrival_detected"),
                          43L);

        // Without a listener the arrival is still logged but reported to no one.
        if (listener != null)
        {
            listener.arrived(ticket);
        }
    }

    //
    // Region monitoring support
    //

    private static class LocationRegionListener
        implements GEventListener
    {
        private PlatformArrivalProvider owner;
        private GLocationManager locationManager;

        protected GEventListener asListener()
        {
            return Helpers.wrapThis(this);
        }

        public void start(GLocationManager locationManager, PlatformArrivalProvider owner)
        {
            this.locationManager = locationManager;
            this.owner = owner;
            locationManager.addListener(asListener());
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int eventMask, int eventCode, Object data)
        {
            // Only events with mask 8 and bit 0x10 set in the code are passed on; for example, a
            // code of 0x11 qualifies, while 0x01 does not.
            if (8 == eventMask)
            {
                if ((eventCode & 0x10) != 0)
                {
                    // For these events the data is assumed to be a GRegion.
                    GRegion region = (GRegion)data;
                    owner.onRegionEntered(region);
                }
            }
        }

        public void stop()
        {
            locationManager.removeListener(asListener());
        }
    }

    public PlatformArrivalProvider()
    {
    }

    public void onRegionEntered(GRegion region)
    {
        if (region == null)
        {
            return;
        }

        String ticketId = region.getId();
        // A region whose id is not in tickets, such as one that is no longer tracked, is ignored.
        GTicket ticket = tickets.get(ticketId);
        if (ticket != null)
        {
            if (!isLocationClose(region))
            {
                // Ignore
            }
            else
            {
                notifyArrival(ticket);
            }
        }
    }

    //
    // ArrivalDetector implementation
    //

    @Override
    public void configure(GPrimitive config)
    {
        if (config == null)
        {
            return;
        }

        String KEY_FILTER_RADIUS = Helpers.staticString("filter_radius");
        String KEY_ARRIVAL_RADIUS = Helpers.staticString("arrival_radius");

        // Keys that are missing leave the current values in place, so a partial config changes
        // only the radii it names.
        if (config.hasKey(KEY_FILTER_RADIUS))
        {
            filterRadius = config.getDouble(KEY_FILTER_RADIUS);
        }

        if (config.hasKey(KEY_ARRIVAL_RADIUS))
        {
            arrivalRadius = config.getDouble(KEY_ARRIVAL_RADIUS);
        }
    }

    @Override
    public void setListener(ArrivalListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void start(GBriroto briroto)
    {
        // Every start gets a new empty table, so tickets tracked before an earlier stop are not
        // carried over.
        tickets = new GHashtable<String, GTicket>();
        this.briroto = briroto;

        // Set up region monitoring
        locationManager = (GLocationManagerPrivate)briroto.getLocationManager();
        regionListener = new LocationRegionListener();
        // The listener holds a reference back to this provider so it can call onRegionEntered.
        regionListener.start(locationManager, Helpers.wrapThis(this));
    }

    @Override
    public void stop()
    {
        // Stop tracking any remaining tickets
        stopAll();

        // Remove tracked tickets
        tickets.clear();
        // After stop, start() must be called again before any tracking call, because both the
        // table and the listener are null.
        tickets = null;

        // Stop region monitoring
        regionListener.stop();
        regionListener = null;
        briroto = null;
    }

    @Override
    public void startTracking(GTicket ticket)
    {
        if (ticket == null)
        {
            return;
        }

        startMonitoring((GTicketPrivate)ticket);
    }

    @Override
    public void stopTracking(GTicket ticket)
    {
        if (ticket == null)
        {
            return;
        }

        stopMonitoring((GTicketPrivate)ticket);
    }

    @Override
    public void stopAll()
    {
        // Fill list with tickets that are being monitored
        GVector<GTicket> list = new GVector<GTicket>();
        // Tickets are copied into a list first, because stopTracking removes entries from tickets
        // while the loop runs.
        Enumeration<String> keys = tickets.keys();
        while (keys.hasMoreElements())
        {
            String id = keys.nextElement();
            list.addElement(tickets.get(id));
        }

        // Process list of tickets
        int count = list.length();
        for (int i = 0; i < count; ++i)
        {
            stopTracking(list.at(i));
        }
    }
}
