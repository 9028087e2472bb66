/*
 * Loads the data behind the request picker. While resumed it listens on the RpcMessenger consumer,
 * requests the call log and the recent tickets, and turns the replies into AutoRecipientListItem
 * lists for its listener. eventsOccurred dispatches on type and code bits: type 1 with bit 1
 * re-requests both lists, and type 2 replies are stored in RpcDatastore and rebuilt into the
 * matching list. The instance is retained across activity recreation, so its lists persist while
 * onAttach resolves a new listener, parent fragment first and then the activity.
 */
package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;

public class AutoRequestRecipientsModelFragment extends Fragment implements GEventListener
{
    private AutoRequestRecipientsModelFragmentListener listener;

    /**
     * Created on the first update and afterwards cleared and refilled in place. The listener
     * therefore receives the same ArrayList object each time, and a holder of that reference sees
     * the new contents.
     */
    private ArrayList<AutoRecipientListItem> recentItems;
    private ArrayList<AutoRecipientListItem> callLogItems;

    public static AutoRequestRecipientsModelFragment newInstance() { return new AutoRequestRecipientsModelFragment(); }

    public interface AutoRequestRecipientsModelFragmentListener
    {
        void onCallLogListChanged(ArrayList<AutoRecipientListItem> newList);
        void onRecentlyUsedListChanged(ArrayList<AutoRecipientListItem> newList);
    }

    @Override
    public void onAttach(Activity activity)
    {
        if (getParentFragment() != null && getParentFragment() instanceof AutoRequestRecipientsModelFragmentListener)
        {
            listener = (AutoRequestRecipientsModelFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoRequestRecipientsModelFragmentListener)
        {
            listener = (AutoRequestRecipientsModelFragmentListener) activity;
        }
        else
        {
            throw new ClassCastException(getParentFragment() != null
                    ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoRequestRecipientsModelFragmentListener"
                    : activity.toString() + " must implement AutoRequestRecipientsModelFragmentListener");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps this fragment and its two lists through activity recreation. onAttach and onDetach
        // still run, so the listener is rebound to the new host.
        setRetainInstance(true);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with addListener in onResume, so events reach this fragment only while it is
        // resumed, and therefore attached with a listener.
        RpcMessenger.instance().getConsumer().removeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        RpcMessenger.instance().getConsumer().addListener(this);

        // When the messenger is not bound, nothing is requested here. The lists are then fetched
        // only when eventsOccurred sees type 1 with code bit 1.
        if (RpcMessenger.instance().isBound())
        {
            // 24L * 60 * 60 * 1000 is 86,400,000, which is 24 hours when read as milliseconds, and
            // it is computed as a long.
            RpcMethods.getCallLog(RpcMessenger.instance().getConsumer(), 24L * 60 * 60 * 1000);
            RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), true, false);
        }
    }

    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object source)
    {
        if (1 == type)
        {
            if (0 != (1 & code))
            {
                RpcMethods.getCallLog(RpcMessenger.instance().getConsumer(), 24L * 60 * 60 * 1000);
                RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), true, false);
            }
        }
        else if (2 == type)
        {
            // The code bits are tested in order, so a code that carries both 2 and 0x800, such as
            // 0x802, takes only the call-log branch.
            if (0 != (2 & code))
            {
                // The cast is unchecked; the type and code pair decides what source holds.
                GVector<GInvite> invites = (GVector<GInvite>) source;
                RpcDatastore.instance().setCallLog(invites);
                updateCallLog(invites);
            }
            else if (0 != (0x800 & code))
            {
                GVector<GTicket> tickets = (GVector<GTicket>) source;
                // An empty set, or a set in which any ticket has a nonzero start or expire time,
                // is ignored. The held recents and the datastore then stay unchanged.
                if (tickets.length() == 0 || hasStats(tickets))
                {
                    return;
                }
                // Filtered before it is stored, so the datastore and the shown list hold the same
                // tickets.
                tickets = RpcDatastore.cleanupUnsendableTickets(tickets);
                RpcDatastore.instance().setRecents(tickets);
                updateRecents(tickets);
            }
        }
    }

    /**
     * Returns true at the first ticket with a nonzero start or expire time, and false for an empty
     * array.
     */
    public static boolean hasStats(GArray<GTicket> tickets)
    {
        for (GTicket ticket : tickets)
        {
            if (ticket.getStartTime() != 0 || ticket.getExpireTime() != 0)
            {
                return true;
            }
        }
        return false;
    }

    private void updateCallLog(GArray<GInvite> newCallLog)
    {
        if (callLogItems == null)
        {
            callLogItems = new ArrayList<AutoRecipientListItem>();
        }
        else
        {
            callLogItems.clear();
        }

        for(GInvite incomingInvite : Helpers.emptyIfNull(newCallLog))
        {
            // The invite source is set to 2 here and to 1 in updateRecents.
            InviteBuilder invite = new InviteBuilder(true, incomingInvite);
            invite.setInviteSource(2);
            // Only type 3 invites are kept, and each is checked against the items added so far, so
            // the first of several matching invites wins.
            if (!containsDuplicate(callLogItems, invite) && invite.getType() == 3)
            {
                callLogItems.add(new AutoRecipientListItem(invite));
            }
        }
        listener.onCallLogListChanged(callLogItems);
    }

    private void updateRecents(GVector<GTicket> newTickets)
    {
        if (recentItems == null)
        {
            recentItems = new ArrayList<AutoRecipientListItem>();
        }
        else
        {
            recentItems.clear();
        }

        // Every type 3 invite of every ticket is added in ticket order, with no duplicate check.
        for(GTicket incomingTicket : Helpers.emptyIfNull(newTickets))
        {
            for (GInvite incomingInvite : Helpers.emptyIfNull(incomingTicket.getInvites()))
            {
                if (incomingInvite.getType() == 3)
                {
                    InviteBuilder recipient = new InviteBuilder(true, incomingInvite);
                    recipient.setInviteSource(1);
                    recentItems.add(new AutoRecipientListItem(recipient));
                }
            }
        }
        listener.onRecentlyUsedListChanged(recentItems);
    }

    private boolean containsDuplicate(ArrayList<AutoRecipientListItem> list, InviteBuilder invite)
    {
        // Wraps the invite in a throwaway item so that the row comparison can be reused. The scan
        // is linear, so building a list of n items takes up to n²/2 comparisons.
        AutoRecipientListItem item = new AutoRecipientListItem(invite);

        for(AutoRecipientListItem otherItem : list)
        {
            if (otherItem.isBasicallyTheSameAs(item))
            {
                return true;
            }
        }
        return false;
    }
}
