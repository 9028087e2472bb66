package com.briroto.android.rpc;

import com.briroto.android.hal.GCalendarListener;
import com.briroto.android.hal.GCalendarProvider;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.lib.GBrirotoPrivate;

import java.util.Vector;

/**
 * Takes one snapshot of calendar events and forwards it over the gateway, then stops listening.
 */
class CalendarEventListener implements GCalendarListener
{
    private CalendarEventListener(GMessageGateway gateway, GConnection connection,
        GBrirotoPrivate briroto, GCalendarProvider calendar)
    {
        _gateway = gateway;
        _connection = connection;
        _briroto = briroto;
        _calendar = calendar;
    }

    public static void load(GMessageGateway gateway, GConnection connection,
        GBrirotoPrivate briroto)
    {
        //  Create a provider for the calendar.
        GCalendarProvider calendar = HalFactory.createCalendarProvider(briroto.getContextHolder().getContext());
        // The listener keeps the provider so calendarChanged can read its events and stop it.
        CalendarEventListener listener = new CalendarEventListener(gateway, connection, briroto, calendar);
        // Start must come before refresh so the listener is registered when the first change
        // arrives.
        calendar.start(listener, briroto.getHandler());
        calendar.refresh();
    }

    ////////////////////////////////////////////////////////////////////
    // Implements GCalendarListener interface
    ////////////////////////////////////////////////////////////////////

    @Override
    public void calendarChanged(GCalendarProvider calendar)
    {
        //  Get any events which have changed.
        Vector events = _calendar.getEvents();

        //  We now have the events, don't listen anymore.
        _calendar.stop();

        //  Send the package of event(s) along.
        if ((events != null) && (events.size() != 0))
        {
            //  Send it.
            MethodCalendarEventsList method = new MethodCalendarEventsList();
            // Nothing is sent when the provider returns null or an empty list, but the provider is
            // still stopped.
            method.call(_gateway, _connection, RpcMessages.packParameters(_briroto, events));
        }
    }

    /**
     * 16 hours is 16 * 60 * 60 * 1000 = 57600000 milliseconds.
     */
    @Override
    public long getSnapshotDuration()
    {
        //  How far out we want to include events?
        //  16 hours at this point.
        return 57600000L;
    }

    /**
     * 1 hour is 60 * 60 * 1000 = 3600000 milliseconds, counted back from now.
     */
    @Override
    public long getSnapshotLookback()
    {
        //  Where we want to begin from? (offset from now)
        //  1 hour at this point.
        return 3600000L;
    }

    ////////////////////////////////////////////////////////////////////
    // Internal data
    ////////////////////////////////////////////////////////////////////

    private GBrirotoPrivate              _briroto;
    private GMessageGateway              _gateway;
    private GConnection                  _connection;
    private GCalendarProvider            _calendar;
}
