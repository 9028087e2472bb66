/*
 * A retained fragment that keeps the auto-mode history list and hands it to its host through
 * onHistoryListChanged. While resumed, it listens on the RpcMessenger consumer and, when bound,
 * asks for the sharing state and two recent-ticket lists. A type-1 event with bit 0x1 set asks for
 * them again. Type-2 events carry the replies. Bit 0x400 carries a "current_time" value that
 * becomes the time offset in RpcDatastore. Bit 0x800 carries a ticket vector: lists with stats, or
 * empty lists, are stored as active tickets, while other lists are treated as recents and rebuilt
 * into items when they changed. refreshItems uses the stored active tickets to mark matching
 * recents active.
 */
package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;

/**
 * Retained model for the recent tickets tab.  Rebuilds the history
 * when ticket states change, and returns it on request.
 *
 */
public class AutoHistoryModelFragment extends Fragment implements GEventListener
{
    // region Fields
    private AutoHistoryModelFragmentListener listener;
    /**
     * Stays null until the first ticket vector event. After that the same list object is cleared
     * and refilled, so the listener keeps getting the same ArrayList reference.
     */
    private ArrayList<TicketListItem> items;
    // endregion

    /**
     * Checks to see if a list of tickets contain a ticket which has populated stats fields.
     * @param list List of tickets to check
     * @return true if any ticket in the list has a non-zero start or expire time
     */
    public static boolean hasStats(GArray<GTicket> list)
    {
        for (GTicket ticket : Helpers.emptyIfNull(list))
        {
            // For example, a ticket with start time 0 and expire time 900000 counts as having
            // stats, so the method returns true.
            if (ticket.getStartTime() != 0 || ticket.getExpireTime() != 0)
            {
                return true;
            }
        }

        return false;
    }

    // region Static Constructors

    /**
     * Constructs a new AutoHistoryModelFragment
     *
     * @return The resulting AutoHistoryModelFragment
     */
    public static AutoHistoryModelFragment newInstance()
    {
        // No arguments are needed, because all state comes from RPC events after onResume.
        AutoHistoryModelFragment result = new AutoHistoryModelFragment();
        return result;
    }

    // endregion

    // region GEventListener Implementation

    @Override
    public void eventsOccurred(GBriroto instance, int type, int detail1, Object detail2)
    {
        if (1 == type)
        {
            // Sends the same three requests as onResume. Their results come back later as type-2
            // events.
            if ((detail1 & 0x1) != 0)
            {
                RpcMethods.getSharingState(RpcMessenger.instance().getConsumer());
                // The two calls use opposite flag pairs. The 0x800 branch below tells their
                // replies apart only by whether the list has stats.
                RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
                RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), true, false);
            }
        }
        else if (2 == type)
        {
            if ((detail1 & 0x400) != 0)
            {
                // detail2 is cast to a GPrimitive here, and its "current_time" long is stored as
                // the time offset.
                GPrimitive p = (GPrimitive) detail2;
                RpcDatastore.instance().setBrirotoTimeOffset(p.getLong("current_time"));
            }

            if ((detail1 & 0x800) != 0)
            {
                GVector<GTicket> tickets = (GVector<GTicket>) detail2;
                boolean containsActiveTickets = hasStats(tickets);
                // An empty vector is also stored as the active tickets. For example, three tickets
                // where one has an expire time go to the active tickets, while three tickets with
                // all-zero times go to the recents path.
                if (containsActiveTickets || tickets.length() == 0)
                {
                    RpcDatastore.instance().setActiveTickets(tickets);
                }

                if (!containsActiveTickets && tickets.length() != 0)
                {
                    tickets = RpcDatastore.cleanupUnsendableTickets(tickets);
                    // Rebuilds only when no items exist yet or when ids or durations differ from
                    // the stored recents. Otherwise the listener is not notified again.
                    if (items == null || items.isEmpty() || hasTicketsChanged(tickets, RpcDatastore.instance().getRecents()))
                    {
                        RpcDatastore.instance().setRecents(tickets);
                        refreshItems(tickets);
                    }
                }

                // Ensures items is non-null after any ticket vector event, even one that only
                // updated the active tickets, so onHistoryListRequested then sends an empty list
                // rather than null.
                if (items == null)
                {
                    items = new ArrayList<TicketListItem>();
                }
            }
        }
    }

    // endregion

    // region Instance Methods

    private boolean hasTicketsChanged(GVector<GTicket> newList, GVector<GTicket> oldList)
    {
        // A missing list on either side, or a different length, counts as a change.
        if (newList == null || oldList == null)
        {
            return true;
        }

        if (newList.length() != oldList.length())
        {
            return true;
        }

        // Check to see if the old list items exist in the new list
        for (int i = 0; i < oldList.length(); i++)
        {
            GTicket old = oldList.at(i);
            boolean foundIt = false;
            // Tickets at the same position are compared by duration. If the ids differ, the old id
            // is searched for in the whole new list. For example, old [A,B] and new [B,A] with
            // equal durations return false, so a reorder alone is not a change, but a missing id
            // or a different duration is.
            if (!old.getId().equals(newList.at(i).getId()))
            {
                for (GTicket non: newList)
                {
                    if (old.getId().equals(non.getId()))
                    {
                        if (old.getDuration() != non.getDuration())
                        {
                            return true;
                        }
                        foundIt = true;
                        break;
                    }
                }

                if (!foundIt)
                {
                    return true;
                }
            }
            else if (old.getDuration() != newList.at(i).getDuration())
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // Looks for the listener on the parent fragment first, then on the activity, and throws if
        // neither implements it.
        if (getParentFragment() != null && getParentFragment() instanceof AutoHistoryModelFragmentListener)
        {
            listener = (AutoHistoryModelFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoHistoryModelFragmentListener)
        {
            listener = (AutoHistoryModelFragmentListener) activity;
        }
        else
        {
            String msg = getParentFragment() != null ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoHistoryModelFragmentListener" : activity.toString() + " must implement AutoHistoryModelFragmentListener";
            throw new ClassCastException(msg);
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Retained across activity recreation, so items survive and the listener is only rebound
        // in onAttach.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public void onHistoryListRequested()
    {
        // Sends the current items, which are null if no ticket vector has arrived yet.
        listener.onHistoryListChanged(items);
    }

    private void refreshItems(GVector<GTicket> recents)
    {
        if (items == null)
        {
            items = new ArrayList<TicketListItem>();
        }
        else
        {
            // Cleared rather than replaced, so any holder of the list sees the rebuilt contents.
            items.clear();
        }

        for (GTicket ticket : Helpers.emptyIfNull(recents))
        {
            if (ticket != null)
            {
                // Tickets in state 256 are left out of the list.
                if (ticket.getState() != 256)
                {
                    GTicket activeTicket = RpcDatastore.instance().getActiveTicketById(ticket.getId());
                    if (activeTicket != null)
                    {
                        // Mark the recent ticket as active with the active ticket's expire time
                        GTicketPrivate temporary = (GTicketPrivate)ticket;
                        // State 16 is the state AutoHistoryListItem treats as active, so this row
                        // shows the remaining time computed from the active ticket's expire time.
                        temporary.setState(16);
                        temporary.setExpireTime(activeTicket.getExpireTime(), true);
                    }

                    // Every row is created as a non-favorite.
                    items.add(new AutoHistoryListItem(new TicketBuilder(ticket, 1, null), false));
                }
            }
        }

        // The listener is notified after every rebuild, including one that ends with an empty
        // list.
        listener.onHistoryListChanged(items);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Events stop being handled while paused. Replies that arrive then are missed, but the
        // next onResume asks again.
        RpcMessenger.instance().getConsumer().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is added before the requests are sent, so their replies reach it. If the
        // messenger is not bound, nothing is requested here.
        RpcMessenger.instance().getConsumer().addListener(this);

        // Init
        if (RpcMessenger.instance().isBound())
        {
            RpcMethods.getSharingState(RpcMessenger.instance().getConsumer());
            RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
            RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), true, false);
        }
    }

    // endregion

    // region Interfaces

    /**
     * Interface which the host should implement.
     * If the AutoHistoryModelFragment is hosted by an activity, the activity should
     * implement this interface.
     * If the AutoHistoryModelFragment is hosted by a fragment, either that fragment
     * or its activity should implement this interface.
     */
    public interface AutoHistoryModelFragmentListener
    {
        /**
         * Called whenever the items in the history have updated
         */
        public void onHistoryListChanged(ArrayList<TicketListItem> dataSet);
    }

    // endregion
}
