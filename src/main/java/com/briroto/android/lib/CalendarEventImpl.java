/*
 * Holds one calendar event's values as given and turns them into a ticket on request. The getters
 * return the stored references unchanged. toTicket is the one method that builds new objects: it
 * copies the title, details and start time into a fresh ticket and adds a clone of each non-null
 * participant invite.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;

/**
 * A calendar event: title, start, details (its location text), organizer and attendees.
 */
class CalendarEventImpl implements GCalendarEvent
{
    /**
     * Stores every argument as given; nulls are accepted and only show up later, through the
     * getters or toTicket.
     */
    public CalendarEventImpl(String title, boolean allDay, long startTime, String details, GInvite host, GArray<GInvite> participants)
    {
        _title = title;
        _allDay = allDay;
        _startTime = startTime;
        _details = details;
        _host = host;
        _participants = participants;
    }

    @Override public String getTitle() { return _title; }
    @Override public boolean isAllDay() { return _allDay; }
    @Override public long getStartTime() { return _startTime; }
    @Override public String getDetails() { return _details; }
    @Override public GInvite getHost() { return _host; }
    @Override public GArray<GInvite> getParticipants() { return _participants; }

    /**
     * The details become the message; each attendee gets its own copy of its invite.
     */
    @Override
    public GTicket toTicket()
    {
        TicketImpl ticket = new TicketImpl(false);
        ticket.setName(_title);
        ticket.setMessage(_details);
        ticket.setStartTime(_startTime);
        // A null participant array counts as zero entries, giving a ticket with no invites; null
        // entries inside the array are skipped.
        for (int ii = 0, count = (null == _participants) ? 0 : _participants.length(); ii < count; ++ii)
        {
            GInvite invite = _participants.at(ii);
            if (null != invite)
            {
                ticket.addInviteCore(invite.clone());
            }
        }
        return ticket;
    }

    private String _title;
    private boolean _allDay;
    private long _startTime;
    private String _details;
    private GInvite _host;
    private GArray<GInvite> _participants;
}
