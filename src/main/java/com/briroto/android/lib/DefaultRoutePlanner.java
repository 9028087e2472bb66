/*
 * Plans a route with several stops. Stops are kept in order, and every change runs
 * requestDirections, which queries the directions manager for each consecutive pair that has no
 * cached directions yet. Each query gets the shared RouteRecalcListener, which clears the computed
 * route and, once no directions are in state 1, raises event 32 to this planner's listeners.
 * getRoute builds the route only when it is needed, joining the tracks of state-2 directions into
 * one location list that is kept until the next reset. Every GEventSink call is passed on to a
 * CommonSink.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDirections;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Enumeration;

//-------------------------------------------------------------------------------------------------
class DefaultRoutePlanner implements GRoutePlanner
{
    //---------------------------------------------------------------------------------------------
    // Private definitions
    //---------------------------------------------------------------------------------------------
    private static class RouteRecalcListener implements GEventListener
    {
        public RouteRecalcListener(DefaultRoutePlanner planner)
        {
            this.planner = planner;
        }

        @Override
        public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra)
        {
            // Event type 19 with flag 1 set from a directions query
            if ((19 == type) && (0 != (1 & detail)))
            {
                // Clearing here makes the next getRoute rebuild from the updated directions. Other
                // events are ignored.
                this.planner.clearRouteAndNotify();
            }
        }

        private DefaultRoutePlanner planner;
    }

    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public DefaultRoutePlanner(GBriroto briroto)
    {
        this.briroto = briroto;
        this.listeners = new CommonSink(Helpers.staticString("RoutePlanner"));
        this.stops = new GVector<GPlace>();
        // Directions are only ever appended and never removed, so a pair seen before reuses its
        // query even after the stops change.
        this.directions = new GVector<GDirections>();
        this.routeListener = new RouteRecalcListener(Helpers.wrapThis(this));
        // An empty route means "not built yet", and getRoute rebuilds whenever it finds it empty.
        this.route = new GVector<GLocation>();
    }

    //---------------------------------------------------------------------------------------------
    // Internal methods
    //---------------------------------------------------------------------------------------------
    private void clearRouteAndNotify()
    {
        // Clear any old route locations
        this.route.removeAllElements();

        // Do not notify while any directions are still in state 1
        int count = this.directions.size();

        // A single query still in state 1 holds back the reset event. The listener calls this
        // method again as each query reports, so the event goes out once none is pending.
        for (int ii = 0; ii < count; ++ii)
        {
            GDirections directions = this.directions.elementAt(ii);
            if (1 == directions.getState())
            {
                return;
            }
        }

        // Notify that route has been reset
        this.eventsOccurred(this.briroto, 32,
                            1, Helpers.wrapThis(this));
    }

    /**
     * Endpoints are matched by exact double equality and the first match wins, so a pair is found
     * only when both stop coordinates are unchanged bit for bit.
     */
    private GDirections findDirections(GLatLng start, GLatLng end)
    {
        int count = this.directions.size();

        for (int ii = 0; ii < count; ++ii)
        {
            GDirections test = this.directions.elementAt(ii);
            if (same(test.getOrigin(), start) && same(test.getDestination(), end))
            {
                return test;
            }
        }

        return null;
    }

    private static boolean same(GLatLng a, GLatLng b)
    {
        return (a.getLatitude() == b.getLatitude()) && (a.getLongitude() == b.getLongitude());
    }

    private void requestDirections()
    {
        GEventSink sink;
        GDirections directions;
        GPlace start;
        GPlace end;
        boolean waiting = false;
        int count;

        // Remove old calculated route points
        this.route.removeAllElements();

        // If we don't have two stops yet, no directions calculation needed
        count = this.stops.size();
        // With 0 or 1 stops there is nothing to route, so only the reset runs, along with its
        // event if no query is pending.
        if (count < 2)
        {
            this.clearRouteAndNotify();
            return;
        }

        // Request directions for each pair of stops that has none yet
        for (int ii = 0; ii < count - 1; ++ii)
        {
            // n stops give n-1 pairs (0-1, 1-2, ...), so 3 stops need two legs.
            start = (GPlace)this.stops.elementAt(ii);
            end = (GPlace)this.stops.elementAt(ii + 1);
            GLatLng sa = new LatLng2(start.getLatitude(), start.getLongitude());
            GLatLng ea = new LatLng2(end.getLatitude(), end.getLongitude());

            // Get existing directions object
            directions = this.findDirections(sa, ea);
            if (null != directions)
            {
                continue;
            }

            // Need a request, fire one off
            sink = (GEventSink)this.briroto.getDirectionsManager().queryDirections(sa, ea, 1, null);
            // The query result is used both as an event sink and as the directions object. The
            // shared listener is attached so that its completion resets the route and triggers the
            // event.
            sink.addListener(this.routeListener);
            this.directions.addElement((GDirections)sink);
            waiting = true;
        }

        // If we did not request any directions, we are all good
        if (!waiting)
        {
            // Every pair was already cached, so no listener will fire; the reset and its event are
            // raised here instead.
            this.clearRouteAndNotify();
        }
    }

    //---------------------------------------------------------------------------------------------
    // GEventSink
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean addListener(GEventListener listener)
    {
        return this.listeners.addListener(listener);
    }

    @Override
    public void associateContext(long id, Object context)
    {
        this.listeners.associateContext(id, context);
    }

    @Override
    public void clearContext(long id)
    {
        this.listeners.clearContext(id);
    }

    @Override
    public void deriveContext(GEventSink other)
    {
        this.listeners.deriveContext(other);
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int detail, Object extra)
    {
        // The wrapped planner, not the internal sink, is passed as the sender, so listeners see
        // the planner as the source.
        this.listeners.eventsOccurred(Helpers.wrapThis(this), briroto, type, detail, extra);
    }

    @Override
    public Object getContext(long id)
    {
        return this.listeners.getContext(id);
    }

    @Override
    public Enumeration<Long> getContextKeys()
    {
        return this.listeners.getContextKeys();
    }

    @Override
    public GArray<GEventListener> getListeners()
    {
        return this.listeners.getListeners();
    }

    @Override
    public boolean hasContext(long id)
    {
        return this.listeners.hasContext(id);
    }

    @Override
    public boolean removeListener(GEventListener listener)
    {
        return this.listeners.removeListener(listener);
    }

    //---------------------------------------------------------------------------------------------
    // GRoutePlanner
    //---------------------------------------------------------------------------------------------
    @Override
    public void addStop(GPlace place)
    {
        // Each change to the stops ends in requestDirections, which empties the cached route
        // first.
        this.stops.addElement(place);
        this.requestDirections();
    }

    @Override
    public void addStops(GArray<GPlace> places)
    {
        // All places are appended before a single directions pass runs, instead of one pass per
        // stop.
        int count = places.length();
        for (int ii = 0; ii < count; ++ii)
        {
            this.stops.addElement(places.at(ii));
        }
        this.requestDirections();
    }

    @Override
    public GArray<GLocation> getRoute()
    {
        // Make sure route does not need update
        if (this.route.size() > 0)
        {
            // A non-empty route is returned as it is; only requestDirections and
            // clearRouteAndNotify empty it.
            return this.route;
        }

        // Build up new route
        int count = this.stops.size();
        // Walks the same consecutive pairs as requestDirections and joins their tracks end to end.
        // If no leg is ready, the route stays empty and the next call tries again.
        for (int ii = 0; ii < count - 1; ++ii)
        {
            // Pull stops out of the stored list
            GPlace start = (GPlace)this.stops.elementAt(ii);
            GPlace end = (GPlace)this.stops.elementAt(ii + 1);
            GLatLng sa = new LatLng2(start.getLatitude(), start.getLongitude());
            GLatLng ea = new LatLng2(end.getLatitude(), end.getLongitude());

            // Get the relevant directions
            GDirections directions = this.findDirections(sa, ea);

            // Ignore directions that are not in state 2
            if ((null == directions) || (2 != directions.getState()))
            {
                // A leg that is missing or not in state 2 is skipped, which leaves a gap between
                // its two stops in the route.
                continue;
            }

            // Copy the track locations into the route array (minus the very start point, except for the first stop)
            boolean first = true;
            for (GLocation loc : directions.getTrack().getLocations())
            {
                // Legs after the first drop their first point so the shared stop is not listed
                // twice. Legs A-B [a, x, b] and B-C [b, y, c] give a, x, b, y, c.
                if ((ii > 0) && first)
                {
                    first = false;
                    continue;
                }
                this.route.addElement(loc);
            }
        }

        // Return new track
        return this.route;
    }

    @Override
    public GArray<GPlace> getStops()
    {
        // This is the live stop list, not a copy, so changing it directly bypasses
        // requestDirections.
        return this.stops;
    }

    @Override
    public void moveStop(int from, int to)
    {
        // The element is removed before it is inserted, so to is an index into the shortened list.
        // Moving 0 to 2 in [A, B, C, D] gives [B, C, A, D].
        GPlace temp = (GPlace)this.stops.elementAt(from);
        this.stops.removeElementAt(from);
        this.stops.insertElementAt(temp, to);
        this.requestDirections();
    }

    @Override
    public void removeStop(GPlace place)
    {
        // Directions are requested again even when place was not among the stops.
        this.stops.removeElement(place);
        this.requestDirections();
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private GBriroto briroto;
    private CommonSink listeners;
    private GVector<GPlace> stops;
    private GVector<GDirections> directions;
    private RouteRecalcListener routeListener;
    private GVector<GLocation> route;
}
