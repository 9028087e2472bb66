package com.briroto.android.hal;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GCalendarEvent;
import com.briroto.android.lib.LibFactory;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * Calendar provider that queries event instances on a pool thread and hands the result back
 * through the handler given to start().
 */
class CalendarEventProvider implements GCalendarProvider
{
    protected Context           context = null;
    protected GHandler          handler = null;
    protected GCalendarListener listener = null;

    private GVector<GCalendarEvent> events = null;
    private EventQueryTask          task = null;
    private Future                  future = null;

    /**
     * Column order is relied on by index in queryEvents: 0 id, 1 title, 2 begin, 4 location, 5
     * allDay, 6 organizer.
     */
    @SuppressLint("InlinedApi")
    private static final String[] EVENT_PROJECTION =
    {
        "event_id",
        "title",
        "begin",
        "eventTimezone",
        "eventLocation",
        "allDay",
        "organizer",
    };

    @SuppressLint("InlinedApi")
    private static final String[] ATTENDEE_PROJECTION =
    {
        "attendeeName",
        "attendeeEmail"
    };

    public CalendarEventProvider(Context context)
    {
        this.context = context;
    }

    public void setEvents(GVector<GCalendarEvent> events)
    {
        // Set events.
        this.events = events;

        // Clear task.
        task = null;

        // If we have a listener.
        GCalendarListener listener = this.listener;
        // Read into a local first, so a stop() that clears the field cannot turn this check into a
        // null call.
        if (null != listener)
        {
            listener.calendarChanged(this);
        }
    }

    @Override
    public GVector<GCalendarEvent> getEvents()
    {
        return events;
    }

    @Override
    public void refresh()
    {
        // If we already have a task running.
        if (null != task)
        {
            // Only one query runs at a time; a refresh during a query is dropped, not queued.
            return;
        }

        // If we don't have permission, return an empty list.
        if (!HalContext.hasPermission(context, "android.permission.READ_CALENDAR"))
        {
            // Without calendar permission the listener still gets a change call, with an empty
            // list, delivered on the calling thread.
            setEvents(new GVector<GCalendarEvent>());
            return;
        }

        // Query calendar event list.
        task = new EventQueryTask(this, listener, context);
        // The future is kept only so stop() can interrupt the worker.
        future = BrirotoThreadPool.instance().submit(task);
    }

    @Override
    public void start(GCalendarListener listener, GHandler handler)
    {
        // Hold onto listener and handler.
        this.listener = listener;
        // The handler must be set before refresh(), because EventQueryTask copies it when it is
        // built.
        this.handler = handler;

        // Start things off.
        refresh();
    }

    @Override
    public void stop()
    {
        // Cancel any task we have running.
        if (null != task)
        {
            try
            {
                // Cancelling with interrupt makes the Thread.interrupted() checks in queryEvents
                // stop early.
                future.cancel(true);
            }
            catch (Throwable ex)
            {
            }
            // Clearing task lets the next refresh() start a fresh query.
            task = null;
            future = null;
        }

        // Clear out data just in case object gets reused.
        listener = null;
        handler = null;
    }

    //===== Event Query Task =========================

    private static class EventQueryTask implements Runnable
    {
        //===== Members ==========================

        private CalendarEventProvider   provider = null;
        private GCalendarListener       listener = null;
        private Context                 context = null;
        private GHandler                handler = null;
        private GVector<GCalendarEvent> events = null;

        //===== Methods ==========================

        public EventQueryTask(CalendarEventProvider provider, GCalendarListener listener, Context context)
        {
            // Remember provider and associated parts.
            this.provider = provider;
            this.listener = listener;
            this.context = context;
            // Copied now, so a later stop() that clears the provider's handler does not affect
            // this task.
            this.handler = provider.handler;

            // Create event list.
            this.events = new GVector<GCalendarEvent>();
        }

        private void queryEvents()
        {
            // Grab content resolver for convenience and list of account names.
            ContentResolver resolver = context.getContentResolver();
            // These account names are used to leave the device user's own address out of the
            // attendee lists.
            ArrayList<String> accountNames = Reflection._CalendarContract.GetAccountNames(resolver);

            // Get current time and query boundaries.
            long nowTime = System.currentTimeMillis();
            // The window runs from nowTime - lookback to nowTime + duration; e.g. a lookback of
            // 3600000 and a duration of 86400000 cover one hour back and one day ahead.
            long lookback = listener.getSnapshotLookback();
            long duration = listener.getSnapshotDuration();

            // Query all events.
            Cursor c = (!Thread.interrupted() ? Reflection._Instances.query(resolver, EVENT_PROJECTION, nowTime - lookback, nowTime + duration) : null);
            if (null != c)
            {
                // Load events.
                events = new GVector<GCalendarEvent>(c.getCount());
                // An interrupt ends the loop early and leaves a partial list, which is still
                // delivered.
                for (boolean next = c.moveToFirst(); (next && !Thread.interrupted()); next = c.moveToNext())
                {
                    long eventId = c.getLong(0);
                    long startTime = c.getLong(2);
                    String name = Helpers.safeTrim(c.getString(1));
                    String location = Helpers.safeTrim(c.getString(4));
                    boolean isAllDay = (1 == c.getInt(5));

                    // Read in the organizer, skipping Google Calendar addresses.
                    String organizerString = Helpers.safeTrim(c.getString(6));
                    GInvite organizer = null;
                    // Organizer stays null for these addresses; the check uses the default locale,
                    // unlike the attendee check.
                    if ( !organizerString.toLowerCase().endsWith("calendar.google.com") ) {
                        int organizerType = LibFactory.guessInviteType(organizerString);
                        organizer = LibFactory.createInvite(organizerType, organizerString, organizerString);
                    }

                    // Load all attendees for event.
                    Cursor c2 = (!Thread.interrupted() ? Reflection._Attendees.query(resolver, eventId, ATTENDEE_PROJECTION) : null);
                    GVector<GInvite> attendees = null;
                    if (null != c2)
                    {
                        // Build up invites list.
                        attendees = new GVector<GInvite>(c2.getCount());
                        for (boolean next2 = c2.moveToFirst(); (next2 && !Thread.interrupted()); next2 = c2.moveToNext())
                        {
                            // Grab name and email from cursor.
                            String inviteName = Helpers.safeTrim(c2.getString(0));
                            String inviteEmail = Helpers.safeTrim(c2.getString(1));

                            // Validate email or phone number.
                            int inviteType = LibFactory.guessInviteType(inviteEmail);
                            Locale locale = context.getResources().getConfiguration().locale;
                            // Only invite types 2 and 3 are kept, and calendar.google.com
                            // addresses are skipped.
                            if (((2 == inviteType) || (3 == inviteType)) &&
                                (!inviteEmail.toLowerCase(locale).endsWith("calendar.google.com")))  // not a google calendar email
                            {
                                // Make sure the user's own email is not included.
                                boolean validInvite = true;
                                for (String email : accountNames)
                                {
                                    // The match ignores case, so any case of an account address is
                                    // excluded.
                                    if (inviteEmail.equalsIgnoreCase(email))
                                    {
                                        validInvite = false;
                                    }
                                }

                                // If it's all good, add to invites list.
                                if (validInvite)
                                {
                                    GInvite invite = LibFactory.createInvite(inviteType, inviteName, inviteEmail);
                                    attendees.add(invite);
                                }
                            }
                        }

                        // Close cursor.
                        c2.close();
                    }

                    // Create event and add to list.
                    GCalendarEvent ev = LibFactory.createCalendarEvent(name, isAllDay, startTime, location, organizer, attendees);
                    events.add(ev);
                }

                // Close cursor.
                c.close();
            }
            else
            {
                // A null list, not an empty one, tells the listener that the query failed.
                events = null;
            }
        }

        @Override
        public void run()
        {
            // Perform query on current thread.
            try
            {
                queryEvents();
                // Results are posted to the handler so setEvents, and with it the listener, run on
                // the handler's thread.
                EventDeliveryTask returnTask = new EventDeliveryTask(provider, events);
                returnTask.source = this;
                // If the handler is null, posting throws and is swallowed; the catch then clears
                // task so later refresh() calls can query again.
                handler.post(returnTask);
            }
            catch (Exception ex)
            {
                if (provider.task == this)
                {
                    provider.task = null;
                    provider.future = null;
                }
            }
        }
    }

    //===== Event Delivery Task ======================

    private static class EventDeliveryTask implements Runnable
    {
        //===== Members ==========================

        private CalendarEventProvider   provider = null;
        private GVector<GCalendarEvent> events = null;
        private EventQueryTask          source = null;

        //===== Methods ==========================

        public EventDeliveryTask(CalendarEventProvider provider, GVector<GCalendarEvent> events)
        {
            // Remember provider and event list.
            this.provider = provider;
            this.events = events;
        }

        @Override
        public void run()
        {
            // Results from a task that is no longer current are dropped.
            if (provider.task != source)
            {
                return;
            }
            // Finish delivery on caller's thread.
            provider.setEvents(events);
        }
    }
}
