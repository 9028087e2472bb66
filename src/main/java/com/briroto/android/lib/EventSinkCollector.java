/*
 * Gathers every event sink in the Briroto object graph that already has a given listener
 * registered. addSinkIfListening tests one sink, and collectSinks walks the graph in a fixed
 * order: the Briroto object, the battery, network, location and config sinks, each user with its
 * avatar and tickets, the history tickets, the group manager, then each group with its avatar.
 * Sinks are not deduplicated across calls, so one reached by two paths appears twice.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.hal.GVector;

class EventSinkCollector
{
    public static void addSinkIfListening(
            GVector<GEventSink> sinks,
            GEventSink sink,
            GEventListener listener)
    {
        // Null sinks are skipped, so callers may pass an absent avatar or manager straight in.
        if (null == sink)
        {
            return;
        }

        // The listener must be non-null; its hash is computed once and compared before equals so
        // most mismatches are rejected cheaply.
        int hashCode = listener.hashCode();

        GArray<GEventListener> listeners = sink.getListeners();
        int length = listeners.length();

        for (int ii = 0; ii < length; ++ii)
        {
            GEventListener compareListener = listeners.at(ii);
            if (compareListener.hashCode() == hashCode && compareListener.equals(listener))
            {
                sinks.addElement(sink);
                // Stop at the first match so a sink holding the same listener twice is still added
                // only once.
                break;
            }
        }
    }

    /**
     * Returns every sink in the Briroto object graph that has the listener registered, such as
     * managers, users, tickets, history and groups.
     */
    public static GArray<GEventSink> collectSinks(GBrirotoPrivate briroto, GEventListener listener)
    {
        GVector<GEventSink> sinks = new GVector<>();

        // add GBriroto if it's listening
        addSinkIfListening(sinks, briroto, listener);

        // add managers which have events
        addSinkIfListening(sinks, briroto.getBatteryManager(), listener);
        addSinkIfListening(sinks, briroto.getNetworkManager(), listener);
        addSinkIfListening(sinks, briroto.getLocationManager(), listener);
        addSinkIfListening(sinks, briroto.getConfig(), listener);

        // add users and nested tickets
        GArray<GUser> users = briroto.getUserManager().getUsers();
        int length = users.length();

        for (int ii = 0; ii < length; ++ii)
        {
            GUser user = users.at(ii);
            addSinkIfListening(sinks, user, listener);
            addSinkIfListening(sinks, user.getAvatar(), listener);

            // Each user's tickets are checked even when the user itself is not listening.
            GArray<GTicket> tickets = user.getTickets();
            int length2 = tickets.length();

            for (int jj = 0; jj < length2; ++jj)
            {
                addSinkIfListening(sinks, tickets.at(jj), listener);
            }
        }

        // add history and nested tickets
        GArray<GTicket> historyTickets = briroto.getHistoryManager().getTickets();
        int length3 = historyTickets.length();

        for (int ii = 0; ii < length3; ++ii)
        {
            addSinkIfListening(sinks, historyTickets.at(ii), listener);
        }

        // add groups and their avatars
        addSinkIfListening(sinks, briroto.getGroupManager(), listener);

        GArray<GGroup> groups = briroto.getGroupManager().getGroups();
        int length4 = groups.length();

        for (int ii = 0; ii < length4; ++ii)
        {
            GGroup group = groups.at(ii);
            addSinkIfListening(sinks, group, listener);
            addSinkIfListening(sinks, group.getAvatar(), listener);
        }

        return sinks;
    }
}
