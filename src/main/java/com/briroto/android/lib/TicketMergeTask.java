package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTrack;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.hal.GHashtable;

import java.util.Hashtable;

/*package*/ class TicketMergeTask extends TicketRequest {
    protected GUserPrivate user;
    protected GTicketPrivate ticket;

    public TicketMergeTask(GBrirotoPrivate briroto, GUserPrivate user, GTicketPrivate ticket, boolean append) {
        super(briroto, ticket.getCode(), null, 0, null);
        this.user = user;
        this.ticket = ticket;
        // In append mode the request limit is enabled, and the request resumes from the ticket's
        // stored next cursor.
        limitEnabled = append;
        nextCursor = ticket.getNext();
    }

    @Override
    public boolean userAgent() {
        return false;
    }

    /**
     * Always returns false. A standalone ticket is invalidated and removed, and its user is
     * removed when no standalone ticket remains. Without a cursor the ticket is invalidated;
     * otherwise it is marked unavailable.
     */
    @Override
    protected boolean reportFailure() {
        if (ticket.isStandalone()) {
            // standalone: remove from manager, possible remove user
            ticket.setState(4);
            ticket.eventsOccurred(briroto, 4, 2048, ticket);
            user.removeTicket(ticket);
            if (user.getActiveStandalone() == null) {
                ((GUserManagerPrivate)(briroto.getUserManager())).removeStandaloneUser(user);
            }
        } else if (0 == nextCursor) {
            // no cursor to continue from: mark invalid
            ticket.setState(4);
            ticket.eventsOccurred(briroto, 4, 2048, ticket);
        } else {
            // mark as unavailable
            ticket.setState(64);
        }
        return false;
    }

    @Override
    protected boolean handleTicketRequest() {
        return reportFailure();
    }

    @Override
    protected boolean handleTicketInvite() {
        TicketHandler invite = response.inviteTicket;
        GUserPrivate inviteUser = invite.user;
        GTicketPrivate inviteTicket = invite.ticket;
        GBrirotoPrivate briroto = this.briroto;
        long time = briroto.getTime();

        // check if user is still valid
        GBriroto userBriroto = user.getBriroto();
        // If the user or the ticket's parent is gone, the result is dropped but still counted as
        // handled.
        if (null == userBriroto) {
            return true;
        }

        // check if parent is still valid
        if (ticket.getParent() == null) {
            return true;
        }

        // merge ticket in
        user.merge(inviteUser, briroto);

        // update ticket cursor and ranges
        ticket.setNext(inviteTicket.getNext());
        int events = 0;
        long time2 = inviteTicket.getStartTime();
        // A zero time in the response means it was not sent, so the existing value is kept.
        if ((0 != time2) && (ticket.getStartTime() != time2)) {
            ticket.setStartTime(time2);
            events |= 0x10;
        }
        time2 = inviteTicket.getExpireTime();
        if ((0 != time2) && (ticket.getExpireTime() != time2)) {
            ticket.setExpireTime(time2, true);
            events |= 0x10;
        }
        // update message, destination, and travel mode
        if (invite.messageChanged || (inviteTicket.getMessage() != null)) {
            ticket.setMessage(inviteTicket.getMessage());
            events |= 0x20;
        }
        if (invite.destinationChanged || (inviteTicket.getDestination() != null)) {
            ticket.setDestination(inviteTicket.getDestination());
            events |= 0x40;
        }
        if (invite.appChanged || (inviteTicket.getOwner() != null)) {
            ticket.setOwner(inviteTicket.getOwner());
            events |= 0x1000000;
        }
        // When the ETA changed without a value, both the ETA and the route are cleared.
        if (invite.etaChanged) {
            ticket.setEta(0, 0);
            ticket.setRoute(null);
            events |= 0x100;
            events |= 0x200;
        } else {
            long eta = invite.ticket.getEtaRaw();
            long etaTs = invite.ticket.getEtaTs();
            if ( eta!=0 && etaTs!=0 ) {
                ticket.setEta(etaTs, eta);
                events |= 0x100;
            }
            GTrack route = invite.ticket.getRoute();
            if ( route!=null ) {
                ticket.setRoute(route);
                events |= 0x200;
            }
        }
        if (invite.travelModeChanged || (inviteTicket.getTravelMode() != null)) {
            ticket.setTravelMode(inviteTicket.getTravelMode());
            events |= 0x400;
        }

        // update track
        GTrackPrivate track = (GTrackPrivate)(inviteTicket.getTrack());
        if (track.length() > 0) {
            GTrackPrivate myTrack = (GTrackPrivate)(ticket.getTrack());
            // A response with properties to a fetch without cursor is a full snapshot, so the
            // track is replaced; after a cursor it holds only the newer points and is merged.
            if (invite.hasProperties && (0 == nextCursor)) {
                // new track, just replace
                myTrack.setLocations(track.getLocationsRaw());
                myTrack.setNewLocations(null);
            } else {
                // keep the last known location of the old track
                GLocation lastLocation = null;
                // Trimming first means the saved last location comes from the trimmed track.
                myTrack.trim(time, false, briroto.getConfig().getTrackTrimLength());
                if (myTrack.length() > 0) {
                    lastLocation = myTrack.getLocationsRaw().getLast();
                }

                // merge new track
                GLocation newLocation = track.getLocationsRaw().getLast();
                myTrack.merge(track, newLocation.getTime());

                // put the previous last location in front of the new locations
                if (lastLocation != null) {
                    // The previous last point is placed in front of the new locations so the
                    // incremental segment connects to the old track.
                    myTrack.getNewLocationsRaw().addFirst(lastLocation);
                }
            }
            if (myTrack.length() > 0) {
                GLocation currentLocation = myTrack.getLocationsRaw().getLast();
                user.setLocation(currentLocation);
            }
            events |= 0x80;
        }

        // update properties
        int pvCount = invite.properties.size();
        if (pvCount > 0) {
            for (int pvIndex = 0; pvIndex < pvCount; pvIndex++) {
                GDataRow pv = (GDataRow)(invite.properties.elementAt(pvIndex));
                ticket.setPropertyData(pv);

                // special case for visibility setting
                String attrib = pv.getName();
                if (attrib.equals("visibility")) {
                    ticket.visibilityChanged();
                }
            }
            ticket.eventsOccurred(briroto, 4, 4194304, new TicketDataEvent(ticket, invite.properties));
        }

        // clear removed properties
        int dvCount = invite.data.size();
        if (invite.data.size() > 0) {
            for (int dvIndex = 0; dvIndex < dvCount; dvIndex++) {
                GDataRow dv = (GDataRow)(invite.data.elementAt(dvIndex));
                ticket.clearProperty(dv.getPartnerId(), dv.getName());
            }
            ticket.eventsOccurred(briroto, 4, 8388608, new TicketDataEvent(ticket, invite.data));
        }

        // update invites only if invites came with properties
        // if some invites are not contained in the current list then set the invites updated event
        // if some current invites are not in the incoming list then set the invites removed event
        if (invite.hasProperties) {
            GArray<GInvite> currentInvites = ticket.getInvites();
            int currentInvitesSize = currentInvites.length();
            GArray<GInvite> inviteInvites = (GArray<GInvite>)invite.ticket.getInvites();
            int inviteInviteSize = inviteInvites.length();
            // Codes are diffed: an incoming code not already held sets added (0x2000), and current
            // codes left unmatched set removed (0x8000).
            if (currentInvitesSize > 0) {
                if (inviteInviteSize > 0) {
                    // compare invite list and current invites list
                    Hashtable<String, GInvite> inviteCodes = new GHashtable<String, GInvite>(); // Key = code:string, Value = GInvite object
                    for (int i = 0; i < currentInvitesSize; ++i) {
                        GInvite currentGInvite = currentInvites.at(i);
                        inviteCodes.put(currentGInvite.getCode(), currentGInvite);
                    }
                    for (int i = 0; i < inviteInviteSize; ++i) {
                        GInvite inInvite = inviteInvites.at(i);
                        String code = inInvite.getCode();
                        if (!inviteCodes.containsKey(code)) {
                            events = events | 0x2000;
                        } else {
                            inviteCodes.remove(code);
                        }
                    }
                    if (inviteCodes.size() > 0) {
                        // If inviteCodes not empty then not all current invites were found in incoming list and we should notify about removing
                        events = events | 0x8000;
                    }
                } else {
                    // inviteInviteSize = 0
                    // all current invites removed
                    events = events | 0x8000;
                }
            } else {
                if (inviteInviteSize > 0) {
                    // current = 0.. new > 0
                    // there are new invites
                    events = events | 0x2000;
                }
            }
            // A full snapshot replaces every invite; the incoming ones are added back below.
            ticket.removeAllInvites();
        }

        // add any new invites
        GArray<GInvite> newInvites = invite.ticket.getInvites();
        int newInvitesSize = newInvites.length();
        if (newInvitesSize > 0) {
            for (int i = 0; i < newInvitesSize; ++i) {
                GInvite newInvite = newInvites.at(i);
                ticket.addInviteCore(newInvite);
            }
            // Incremental responses always signal added when they carry new invites.
            if (!invite.hasProperties) {
                events = events | 0x2000;
            }
        }

        // remove any invites
        int invitesLength = invite.invites.length();
        if (invitesLength > 0) {
            for (int i = 0; i < invitesLength; i++) {
                GInvite invite2 = invite.invites.at(i);
                GInvite match = ticket.findInviteByCode(invite2.getCode());
                if (match != null) {
                    ticket.removeInvite(match, false);
                }
            }
            // The removed bit is set whenever a removal list is present, even when no code
            // matched.
            events |= 0x8000;
        }

        // notify listener
        if (events != 0) {
            ticket.eventsOccurred(briroto, 4, events, ticket);
        }

        // notify server post
        if (events != 0) {
            briroto.getServerPost().rememberEvents(8192);
        }
        // if expired then update state
        if (ticket.getExpireTime() < time) {
            ticket.updateState(time);
        }

        if (inviteTicket.isCompletedRaw()) {
            ticket.setCompleted();
        }
        return true;
    }
}
