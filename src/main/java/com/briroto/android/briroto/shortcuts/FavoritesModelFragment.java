/*
 * Keeps the user's favorite tickets as list items for a host that implements
 * ShortcutsModelFragmentListener, preferring a parent fragment over the activity. While resumed it
 * listens on the RPC consumer: on resume, and on event type 1 with bit 0x1 in the code, it
 * requests favorites; event type 2 with bit 0x8 carries the ticket vector, which RpcDatastore
 * filters and stores before it is converted. Each conversion refills the same list and pushes it
 * to the listener. The instance is retained across configuration changes, and onFavoritesRequested
 * replays the list on demand.
 */
package com.briroto.android.briroto.shortcuts;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GTicket;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.automode.AutoShortcutListItem;
import com.briroto.android.briroto.automode.TicketListItem;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FavoritesModelFragment extends Fragment implements GEventListener
{
    public interface ShortcutsModelFragmentListener {
        void onFavoritesChanged(ArrayList<TicketListItem> favoriteItems);
    }

    /**
     * Set in onAttach and cleared in onDetach; populateFavorites and onFavoritesRequested call it
     * without a null check, so they expect it to be set.
     */
    private ShortcutsModelFragmentListener listener;
    /**
     * One list instance is reused for the fragment's lifetime, so a listener that keeps the
     * reference sees later refills.
     */
    private ArrayList<TicketListItem> favoriteItems;
    /**
     * Becomes true after the first populateFavorites, which onCreate already runs with null, so it
     * is true from creation on.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * Null entries inside the vector are skipped, e.g. [t1, null, t2] produces two items; the
     * listener is told after every refill, whatever its size.
     */
    private void populateFavorites(GVector<GTicket> tickets)
    {
        if (favoriteItems == null) {
            favoriteItems = new ArrayList<>();
        } else {
            favoriteItems.clear();
        }

        for (GTicket ticket : Helpers.emptyIfNull(tickets)) {
            if (ticket != null) {
                favoriteItems.add(new AutoShortcutListItem(new TicketBuilder(ticket, 3, "fav")));
            }
        }

        listener.onFavoritesChanged(favoriteItems);
        loaded.set(true);
    }


    //-----------------------------
    // FAGMENT LIFECYCLE CALLBACKS
    //-----------------------------
    public static FavoritesModelFragment newInstance() {
        FavoritesModelFragment fragment = new FavoritesModelFragment();
        return fragment;
    }


    /**
     * Only the two type and bit combinations below are handled; every other event is ignored.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int type, int code, Object ref)
    {
        if (1 == type) {
            if ((1 & code) != 0) {
                RpcMethods.getFavorites(RpcMessenger.instance().getConsumer());
            }
        } else if (2 == type) {
            if ((8 & code) != 0) {
                // ref is cast unchecked to a ticket vector; the cleaned vector is saved to
                // RpcDatastore before the list is rebuilt from it.
                final GVector<GTicket> tickets = (GVector<GTicket>)ref;
                final GVector<GTicket> cleanTickets = RpcDatastore.cleanupUnsendableTickets(tickets);

                RpcDatastore.instance().setFavorites(cleanTickets);
                populateFavorites(cleanTickets);
            }
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // A listening parent fragment wins over the activity; with neither, attaching fails with
        // ClassCastException.
        if (getParentFragment() != null && getParentFragment() instanceof ShortcutsModelFragmentListener) {
            listener = (ShortcutsModelFragmentListener) getParentFragment();
        } else if (activity instanceof ShortcutsModelFragmentListener) {
            listener = (ShortcutsModelFragmentListener) activity;
        } else {
            String error = getParentFragment() != null ?
                    activity.toString() + " or " + getParentFragment().toString() + " must implement FavoritesModelFragmentListener" :
                    activity.toString() + " must implement FavoritesModelFragmentListener";
            throw new ClassCastException(error);
        }
        super.onAttach(activity);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A retained instance keeps favoriteItems and loaded across configuration changes;
        // onAttach still runs again and rebinds the listener, while onCreate does not.
        setRetainInstance(true);

        // Runs after onAttach, so the listener is already set; it publishes at once and marks the
        // data as loaded.
        populateFavorites(null);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so a retained instance does not keep the old host.
        listener = null;
    }


    @Override
    public void onPause()
    {
        super.onPause();

        //Make sure when our application pauses, that we stop listening to our consumer.
        RpcMessenger.instance().getConsumer().removeListener(this);
    }


    @Override
    public void onResume()
    {
        super.onResume();


        //When we resume, make sure we re-listen to our consumer.
        RpcMessenger.instance().getConsumer().addListener(this);

        //Attempt to retrieve favorites.
        if (RpcMessenger.instance().isBound()) {
            // When not bound no request is sent here; eventsOccurred can still request on a type 1
            // event while this fragment stays registered.
            RpcMethods.getFavorites(RpcMessenger.instance().getConsumer());
        }
    }

    /**
     * Replays the current list without a new request, and does nothing until the first populate
     * has run.
     */
    public void onFavoritesRequested() {
        if (favoriteItems != null && loaded.get()) {
            listener.onFavoritesChanged(favoriteItems);
        }
    }
}
