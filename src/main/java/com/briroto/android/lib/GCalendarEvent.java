package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A calendar event and its attendees.
 */
public interface GCalendarEvent extends GCommon
{
    /**
     * Read-only view; toTicket builds a new ticket rather than changing this event.
     */
    String getTitle();
    boolean isAllDay();
    long getStartTime();
    String getDetails();
    /**
     * The host is an invite, the same type as each participant, so both go through the same invite
     * handling.
     */
    GInvite getHost();
    GArray<GInvite> getParticipants();
    /**
     * A new ticket starting at the event, with an invite for each participant.
     */
    GTicket toTicket();
}
