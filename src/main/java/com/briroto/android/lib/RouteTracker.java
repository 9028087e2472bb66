/*
 * Tracks an ETA for a set of tickets that head to one destination, which subclasses supply through
 * getDestination. After start, each refresh first stamps every ticket with a straight-line
 * estimate. It then replaces any running directions query with a new one whose listener feeds
 * directionsChanged, and a usable answer overwrites the estimate with one from the road distance
 * and attaches the track. Only the latest query counts, because dropDirections detaches its
 * listener and directionsChanged ignores any other object.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDirections;
import com.briroto.android.api.GDirectionsManager;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;

/**
 * Keeps the ETA and route of the own tickets that share one destination. Each refresh asks for
 * directions from the current location; until they arrive (or when they fail) the ETA is
 * estimated from the straight-line distance.
 */
abstract class RouteTracker
{
    /** Straight lines are this much shorter than roads, on average. */
    private static final double DETOUR_FACTOR = 1.3;

    /**
     * Set by start and cleared by stop; refresh does nothing while it is null, and apply relies on
     * that guard.
     */
    protected GBrirotoPrivate _briroto;
    protected GVector<GTicketPrivate> _tickets = new GVector<GTicketPrivate>();
    /**
     * Passed to the directions query and to speed(); a change takes effect from the next refresh.
     */
    private int _travelMode = 1;
    private GDirections _directions;
    private Listener _listener;
    private boolean _paused;

    public abstract GLatLng getDestination();

    public void start(GBrirotoPrivate briroto)
    {
        _briroto = briroto;
        _listener = new Listener(this);
    }

    public void stop()
    {
        // Runs while _listener is still set, so the listener is detached from the running query
        // before it is cleared.
        dropDirections();
        _tickets.removeAllElements();
        _listener = null;
        _briroto = null;
    }

    public void addTicket(GTicketPrivate ticket)
    {
        // Null and already-held tickets are ignored, so each ticket appears at most once.
        if ((null != ticket) && !_tickets.contains(ticket))
        {
            _tickets.addElement(ticket);
        }
    }

    public void removeTicket(GTicketPrivate ticket)
    {
        _tickets.removeElement(ticket);
    }

    public boolean hasTickets()
    {
        return !_tickets.isEmpty();
    }

    public void updateTravelMode(TravelModeUpdate update)
    {
        if (null != update)
        {
            _travelMode = (int)update.getMode();
        }
    }

    /**
     * A paused tracker drops its running query and ignores refreshes until resumed.
     */
    public void setPaused(boolean paused)
    {
        _paused = paused;
        if (paused)
        {
            dropDirections();
        }
    }

    public void refresh()
    {
        if ((null == _briroto) || _paused || !hasTickets())
        {
            return;
        }
        GLatLng destination = getDestination();
        GLocation origin = _briroto.getLocationManager().getLocation();
        if ((null == destination) || (null == origin))
        {
            return;
        }
        // Example: 1000 m while driving gives 1000 * 1.3 / 13.9 * 1000 = 93525, which is
        // milliseconds for a distance in metres and a speed in m/s.
        long estimate = (long)(origin.distanceTo(destination) * DETOUR_FACTOR / speed(_travelMode) * 1000);
        // A null route leaves each ticket's current route in place.
        apply(estimate, null);

        // Any older query is detached first, so its late answer cannot overwrite this one.
        dropDirections();
        GDirectionsManager manager = _briroto.getDirectionsManager();
        if (manager instanceof DirectionsManager)
        {
            _directions = ((DirectionsManager)manager).queryDirections(origin, destination, _travelMode, null);
            if (null != _directions)
            {
                _directions.addListener(_listener);
            }
        }
    }

    void directionsChanged(GDirections directions)
    {
        // Answers from dropped queries and answers without a track are ignored.
        if ((directions != _directions) || (null == directions.getTrack()))
        {
            return;
        }
        GTrack track = directions.getTrack();
        // Only a GTrackPrivate reports a distance; a zero distance keeps the straight-line
        // estimate but still ends the query.
        int distance = (track instanceof GTrackPrivate) ? ((GTrackPrivate)track).getDistance() : 0;
        if (distance > 0)
        {
            apply((long)(distance / speed(_travelMode) * 1000), track);
        }
        dropDirections();
    }

    private void apply(long eta, GTrack route)
    {
        long now = _briroto.getTime();
        for (GTicketPrivate ticket : _tickets)
        {
            // Every ticket gets the same ETA and the same time stamp.
            ticket.updateEta(0, eta, now, 0, (null != route) ? route : ticket.getRoute());
        }
    }

    private void dropDirections()
    {
        if ((null != _directions) && (null != _listener))
        {
            _directions.removeListener(_listener);
        }
        _directions = null;
    }

    /**
     * Typical speed in m/s: walking (3), cycling (4), driving otherwise.
     */
    private static double speed(int mode)
    {
        switch (mode)
        {
            case 3: return 1.4;
            case 4: return 4.5;
            default: return 13.9;
        }
    }

    private static class Listener implements GEventListener
    {
        private RouteTracker _tracker;

        Listener(RouteTracker tracker)
        {
            _tracker = tracker;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int code, Object param)
        {
            if (param instanceof GDirections)
            {
                _tracker.directionsChanged((GDirections)param);
            }
        }
    }
}
