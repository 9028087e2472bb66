package com.briroto.android.briroto.automode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.briroto.list.ListItem;
import com.briroto.android.briroto.list.ListItemType;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;

import java.util.Vector;

/**
 * The fragment that represents the currently active Briroto view count
 */
public class BrirotoViewCountFragment extends Fragment implements GEventListener {

    private ScrollView scrollView;
    private LinearLayout listContainer;
    private TextView emptyView;

    /** Required empty public constructor */
    public BrirotoViewCountFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment BrirotoViewCountFragment.
     */
    public static BrirotoViewCountFragment newInstance() {
        BrirotoViewCountFragment fragment = new BrirotoViewCountFragment();
        return fragment;
    }

    /**
     * View umbrella function.
     *
     * @param inflater Inflater.
     * @param container Parent container.
     * @param savedState Saved state.
     * @return Created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.view_count_fragment_layout, container, false);
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        listContainer = (LinearLayout) view.findViewById(R.id.list_container);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setTypeface(Auto.getAppTypeface());

        // Runs before onResume registers the listener, so the list is filled even before any event
        // arrives.
        refreshList();

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
        RpcMessenger rpcMessenger = RpcMessenger.instance();
        // Paired with onResume; the fragment gets events only while resumed.
        rpcMessenger.getConsumer().removeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        RpcMessenger rpcMessenger = RpcMessenger.instance();
        rpcMessenger.getConsumer().addListener(this);
    }

    /**
     * Refreshes the list with the latest invite data
     */
    private void refreshList() {
        // Events may arrive before the view exists; without views there is nothing to refresh.
        if (listContainer == null) {
            return;
        }

        if (listContainer.getChildCount() > 0) {
            // The list is rebuilt from scratch each time: all rows are removed before being added
            // again.
            listContainer.removeViews(0, listContainer.getChildCount());
        }
        GVector<GTicket> activeTickets = RpcDatastore.instance().getActiveTickets();

        // Every invite from every active ticket becomes one row; null ticket lists or invite lists
        // count as empty.
        Vector<GInvite> viewInvites = new Vector<GInvite>();
        for (GTicket t : Helpers.emptyIfNull(activeTickets)) {
            for (GInvite inv : Helpers.emptyIfNull(t.getInvites())) {
                viewInvites.add(inv);
            }
        }

        for (GInvite v : Helpers.emptyIfNull(viewInvites)) {
            ViewCountItem vci = new ViewCountItem(v);
            View view = vci.getView(LayoutInflater.from(getActivity()), null, listContainer);
            listContainer.addView(view);
        }

        // When there are no rows, the scroll view is swapped for the empty message.
        if (listContainer.getChildCount() == 0) {
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Event handler for BrirotoAPI
     *
     * @param briroto Event source.
     * @param eventType Event type.
     * @param eventCode Event code.
     * @param extra Extra state.
     */
    @Override
    public void eventsOccurred(GBriroto briroto, int eventType, int eventCode, Object extra) {
        switch (eventType) {
            // Invite statistics changed.
            case 2:
                // Only the event code with bit 0x800 set triggers a refresh, and only when the
                // stats are present or the vector is empty.
                if ((0x800 & eventCode) != 0) {
                    GVector stats = (GVector) extra;
                    if (AutoHistoryModelFragment.hasStats(stats) || stats.length() == 0) {
                        refreshList();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * A custom ListItem used for this fragment.
     */
    public class ViewCountItem implements ListItem {
        private GInvite invite;

        /**
         * Constructor.
         *
         * @param invite The invite to construct this view with
         */
        public ViewCountItem(GInvite invite) {
            this.invite = invite;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getViewType() {
            return ListItemType.ITEM.ordinal();
        }

        /**
         * Formats the view count for an invite
         *
         * @param watching The watching count from the invite
         * @param views The views count from the invite
         * @return The constructed string containing the view count
         */
        private String formatViewCount(int watching, int views) {
            // A live watching count takes priority; with 0 watching, the total views are shown
            // instead, e.g. watching=0, views=5 gives the views text with 5.
            if (watching == 0) {
                return String.format(Auto.get().getString(R.string.views_notification), views);
            } else {
                return String.format(Auto.get().getString(R.string.watching_notification), watching);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            if (invite == null) {
                return null;
            }

            View v = inflater.inflate(R.layout.view_count_item_layout, parent, false);
            TextView nameView = (TextView) v.findViewById(R.id.name);
            TextView typeView = (TextView) v.findViewById(R.id.type);
            TextView viewCountView = (TextView) v.findViewById(R.id.view_count);

            BrirotoHelpers.setText(nameView, invite.getName() != null ? invite.getName() : invite.getAddress());
            // The address goes in the second line only when the name is shown above it, so it
            // never appears twice.
            BrirotoHelpers.setText(typeView, invite.getName() != null ? invite.getAddress() : "");
            BrirotoHelpers.setText(viewCountView, formatViewCount(invite.getViewing(), invite.getViewers()));

            nameView.setTypeface(Auto.getAppTypeface());
            typeView.setTypeface(Auto.getAppTypeface());
            viewCountView.setTypeface(Auto.getAppTypeface());

            BrirotoHelpers.setPhoto((RoundedBrirotoImageView) v.findViewById(R.id.avatar), invite, true);

            return v;
        }
    }
}
