/*
 * Holds the app-wide cache of RPC results: tracked users, active tickets, favorites, recents, a
 * call log and the offset between server and local clocks. The setters replace whole collections
 * with what the server sent. The getters lazily create empty vectors, so callers never receive
 * null. Setting active tickets also switches the refresh scheduler on or off.
 */
package com.briroto.android.briroto.automode.service;

import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.lib.LibFactory;

public class RpcDatastore {
    private static RpcDatastore instance;

    private GVector<GUser> trackedUsers = null;
    private GVector<GTicket> activeTickets = null;
    private GVector<GTicket> favorites = null;
    private GVector<GTicket> recents = null;
    private GVector<GTicket> callLog = null;

    private long brirotoTimeOffset = 0;


    private RpcDatastore()
    {
    }

    /**
     * Copies each ticket, strips invites of type 11, 9, 6 or 8, and keeps only copies with invites
     * left. For example, a ticket with invites of types 1 and 9 survives with one invite, while
     * one with only a type 6 invite is dropped. An empty result comes back as null, not as an
     * empty vector.
     */
    public static GVector<GTicket> cleanupUnsendableTickets(GVector<GTicket> tickets)
    {
        GVector<GTicket> valid = new GVector<GTicket>();
        for (GTicket ticket : Helpers.emptyIfNull(tickets)) {
            // Work happens on a clone, so the caller's tickets keep all their invites.
            GTicket clean = ticket.clone();
            ((GTicketPrivate) clean).setId(ticket.getId());
            clean.setName(ticket.getName());
            for (GInvite invite : Helpers.emptyIfNull(clean.getInvites())) {
                if (invite.getType() == 11 ||
                        invite.getType() == 9 ||
                        invite.getType() == 6 ||
                        invite.getType() == 8)
                    clean.deleteInvite(invite);
            }

            if (clean.getInvites().length() > 0)
                valid.add(clean);
        }
        return valid.length() > 0 ? valid : null;
    }

    public static RpcDatastore instance()
    {
        if (instance == null)
            instance = new RpcDatastore();
        return instance;
    }

    /**
     * Linear scan that skips tickets without an id and returns null when nothing matches;
     * getActiveTickets keeps the loop off a null field.
     */
    public GTicket getActiveTicketById(String id)
    {
        for (GTicket ticket : getActiveTickets()) {
            String ticketId = ticket.getId();
            if (ticketId != null && ticketId.equals(id))
                return ticket;
        }
        return null;
    }

    public GVector<GTicket> getActiveTickets()
    {
        if (activeTickets == null)
            activeTickets = new GVector<GTicket>();

        return activeTickets;
    }

    public GVector<GTicket> getCallLog()
    {
        if (callLog == null)
            callLog = new GVector<GTicket>();
        return callLog;
    }

    public GVector<GTicket> getFavorites()
    {
        if (favorites == null)
            favorites = new GVector<GTicket>();

        return favorites;
    }

    public long getBrirotoTime()
    {
        // Local clock shifted by the offset from setBrirotoTimeOffset; before that call it is
        // plain local time.
        return System.currentTimeMillis() + brirotoTimeOffset;
    }

    public GVector<GTicket> getRecents()
    {
        if (recents == null)
            recents = new GVector<GTicket>();

        return recents;
    }

    public GVector<GUser> getTrackedUsers()
    {
        if (trackedUsers == null)
            trackedUsers = new GVector<GUser>();

        return trackedUsers;
    }

    /**
     * Each ticket is marked with state 16 before storing. The vector is kept as given, even null,
     * which the getter later turns into an empty vector. A non-empty list starts the five-second
     * refresh and an empty or null one cancels it.
     */
    public void setActiveTickets(GVector<GTicket> tickets)
    {
        for (GTicket ticket : Helpers.emptyIfNull(tickets))
            ((GTicketPrivate)ticket).setState(16);

        this.activeTickets = tickets;

        if (tickets != null && tickets.length() > 0)
            RpcDataRefreshManager.instance().setActive(true);
        else
            RpcDataRefreshManager.instance().setActive(false);
    }

    /**
     * Each invite becomes its own new ticket holding a clone of that invite. 1800000 ms is 30
     * minutes. A null array leaves an empty log rather than null.
     */
    public void setCallLog(GArray<GInvite> calls)
    {
        callLog = new GVector<GTicket>();
        if (calls != null) {
            for (GInvite invite : calls) {
                GTicketPrivate ticket = LibFactory.createTicket(false);
                ticket.setDuration(1800000L); // Initial duration.
                ticket.addInvite(invite.clone());
                callLog.add(ticket);
            }
        }
    }

    /**
     * A fresh vector is built on every call, so earlier favorites are dropped rather than merged.
     */
    public void setFavorites(GArray<GTicket> favorites)
    {
        this.favorites = new GVector<GTicket>();
        if (favorites != null)
            for (GTicket ticket : favorites)
                this.favorites.add(ticket);
    }

    /**
     * Offset is server minus local time: server 1000 with local 900 gives 100, and getBrirotoTime
     * then returns local time plus 100.
     */
    public void setBrirotoTimeOffset(long serverTime)
    {
        this.brirotoTimeOffset = serverTime - System.currentTimeMillis();
    }

    public void setRecents(GArray<GTicket> recents)
    {
        this.recents = new GVector<GTicket>();
        if (recents != null)
            for (GTicket ticket : recents)
                this.recents.add(ticket);
    }

    /**
     * Always returns true; a null array leaves an empty list.
     */
    public boolean setTrackedUsers(GArray<GUser> users)
    {
        trackedUsers = new GVector<GUser>();
        if (users != null)
            for (GUser user : users)
                trackedUsers.add(user);

        return true;
    }

}
