/*
 * Declares the operations that drive tickets and their invites: refreshing, adding and deleting
 * invites, refreshing, handing off, clearing, expiring and updating tickets, and appending
 * timestamped data. The prepare methods each build a GPrimitive from a timestamp and a value.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GTrack;
import com.briroto.android.api.GTravelMode;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GPrimitive;

public interface GTicketProtocol extends GCommon
{
    void start(GBrirotoPrivate brirotoPrivate);
    void stop();

    /**
     * refreshInvites has one overload with a viaPush flag and one without.
     */
    void refreshInvites(boolean viaPush);
    void refreshInvites();
    void updateInvite(GInvite invite);
    void deleteInvite(GTicketPrivate ticket, GInvitePrivate invite);
    void ownTicket(GTicketPrivate ticket);
    void addInvite(GTicketPrivate ticket, GInvitePrivate invite);

    void refreshTicket(GTicketPrivate ticket, boolean force);
    void handoffTicket(GTicketPrivate ticket);
    void deleteTicket(GTicket ticket);
    void clearTicket(GTicket ticket, boolean includeViewers, boolean self);
    void expireTicket(GTicketPrivate ticket);
    void updateTicket(GTicketPrivate ticket);
    /**
     * Two updateTicket overloads: one takes only the private ticket, this one a public ticket with
     * a message and a place.
     */
    void updateTicket(GTicket ticket, String message, GPlace place);
    /**
     * ETA update takes a stop count, relative and absolute longs, an int traffic value and a route
     * GTrack.
     */
    void updateTicketEta(GTicket ticket, int stops, long rel, long abs, int traffic, GTrack route);
    void updateTravelMode(GTicketPrivate ticket, GTravelMode mode);

    void setLastInviteRefreshTime(long time);
    long getLastInviteRefreshTime();

    void appendData(GTicketPrivate ticket, long timestamp, String name, GPrimitive value);
    void setVisibility(GTicketPrivate ticket, GPrimitive value);
    void appendCompleted( GTicketPrivate ticket );

    /**
     * Only this general form takes a duration; the place, route, ETA, travel mode and message
     * variants do not.
     */
    GPrimitive prepareProperty(long timestamp, long duration, String name, GPrimitive value);
    GPrimitive preparePlaceProperty(long timestamp, GPlace place);
    GPrimitive prepareRouteProperty(long timestamp, GTrack route);
    GPrimitive prepareEtaProperty(long relative, long absolute, long timestamp);
    GPrimitive prepareTravelModeProperty(long timestamp, GTravelMode value);
    GPrimitive prepareMessageProperty(long timestamp, String message);
}
