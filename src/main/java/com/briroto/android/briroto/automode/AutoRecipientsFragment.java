/*
 * Shows a horizontal picker of tickets for sharing location, switching between a history list and
 * a combined favorites-plus-calendar list. Lists arrive from outside through
 * onCalendarListChanged, onFavoritesListChanged and onHistoryListChanged, which store them and
 * rebuild the rows. When the list the current mode needs is still null, refreshList asks the
 * listener to load it instead of drawing. listContainer holds a tap card as child 0 that toggles
 * the mode, then the item rows and a trailing spacer. The showingHistory flag survives recreation
 * through the saved instance state, and tapping a row hands its TicketBuilder to the listener.
 */
package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;

public class AutoRecipientsFragment extends Fragment
{
    public static AutoRecipientsFragment newInstance() { return new AutoRecipientsFragment(); }

    /**
     * These stay null until first delivered. A null history or favorites list makes refreshList
     * request it, a null calendar list simply adds no rows, and an empty list shows the empty
     * text.
     */
    private ArrayList<TicketListItem> calendarItems;
    private ArrayList<TicketListItem> favorites;
    private ArrayList<TicketListItem> historyItems;

    /**
     * Created once per view and appended after the last row on each non-empty rebuild.
     */
    private View spacerView;
    private LinearLayout listContainer;
    private LinearLayout pickerContainer;
    private TextView instructions;
    private TextView emptyView;

    /**
     * False shows favorites plus calendar items, and true shows history. It is restored in
     * onCreateView and flipped by toggleHistory.
     */
    private boolean showingHistory = false;

    public interface AutoSendPickerFragmentListener
    {
        void onFavoritesListRequested();
        void onHistoryListRequested();
        void onTicketSelected(TicketBuilder ticketBuilder);
    }

    /**
     * Held only between onAttach and onDetach; refreshList and the row click handlers call it.
     */
    private AutoSendPickerFragmentListener listener;

    @Override
    public void onAttach(Activity activity)
    {
        // The parent fragment is checked before the activity, as in the other auto-mode fragments.
        if (getParentFragment() != null && getParentFragment() instanceof AutoSendPickerFragmentListener)
        {
            listener = (AutoSendPickerFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoSendPickerFragmentListener)
        {
            listener = (AutoSendPickerFragmentListener) activity;
        }
        else
        {
            throw new ClassCastException(getParentFragment() != null
                    ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoFavoritesFragmentListener"
                    : activity.toString() + " must implement AutoFavoritesFragmentListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((AutoMainActivity)this.getActivity()).setActionBarTitle(R.string.title_share_location);
        View root = inflater.inflate(R.layout.horizontal_list_selection_layout, container, false);
        // Returning true consumes each event at the root, so touches on empty space stop here
        // instead of passing on to the container's handlers.
        root.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // consume all touches on the root view
                return true;
            }
        });

        listContainer = (LinearLayout) root.findViewById(R.id.list_container);

        // Inflated with listContainer only for its layout params and not attached yet. It is
        // inserted at index 0 below, so refreshList can treat child 0 as fixed.
        pickerContainer = (LinearLayout) inflater.inflate(R.layout.auto_tap_to_send_from_flip_card, listContainer, false);
        instructions = (TextView)pickerContainer.findViewById(R.id.instructions);
        emptyView = (TextView)root.findViewById(R.id.empty_view);

        instructions.setTypeface(Auto.getAppTypeface());
        emptyView.setTypeface(Auto.getAppTypeface());
        // Restored before the labels are built, because both texts below depend on the mode.
        if (savedInstanceState != null)
        {
            showingHistory = savedInstanceState.getBoolean("showingHistory", showingHistory);
        }
        // The card text substitutes the favorites label while history is shown and the recents
        // label otherwise. The empty text follows the same flag.
        BrirotoHelpers.setText(instructions, String.format(getString(R.string.auto_picker_instructions),
                showingHistory ? getString(R.string.auto_picker_favorites) : getString(R.string.briroto_auto_mode_recents)));
        BrirotoHelpers.setText(emptyView, showingHistory ? getString(R.string.briroto_auto_mode_history_empty_text) : getString(R.string.briroto_auto_mode_favorites_empty_text));

        pickerContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleHistory();
            }
        });

        // Index 0 is the position that refreshList keeps when it clears the rows.
        listContainer.addView(pickerContainer, 0);

        // Spacer appended after the list items
        spacerView = new View(getActivity());
        // 103 dip are converted to pixels so the spacer's width scales with screen density. Making
        // it unfocusable keeps focus navigation from stopping on it.
        int width = (int)BrirotoHelpers.convertDipToPixels(103);
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        spacerView.setFocusable(false);

        // Draws whatever lists are already held, or asks the listener for the missing one.
        refreshList();
        return root;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putBoolean("showingHistory", showingHistory);
    }

    /**
     * Each setter keeps the passed list by reference and redraws at once.
     */
    public void onCalendarListChanged(ArrayList<TicketListItem> newList)
    {
        calendarItems = newList;
        refreshList();
    }

    public void onFavoritesListChanged(ArrayList<TicketListItem> newList)
    {
        favorites = newList;
        refreshList();
    }

    /**
     * A null history list is stored without a redraw. In history mode a redraw would only ask for
     * the list again.
     */
    public void onHistoryListChanged(ArrayList<TicketListItem> newList)
    {
        historyItems = newList;
        if (historyItems != null)
        {
            refreshList();
        }
    }

    private void refreshList()
    {
        // The setters can run before onCreateView builds the views. In that case nothing is drawn,
        // and the stored lists are drawn by onCreateView's own call.
        if (listContainer == null) return;
        // Removes everything after the toggle card, including the old spacer. For example, card +
        // 3 rows + spacer is 5 children, so removeViews(1, 4) leaves only the card.
        if (listContainer.getChildCount() > 1)
        {
            listContainer.removeViews(1, listContainer.getChildCount() - 1);
        }

        if (showingHistory)
        {
            // Returns with the old rows already cleared and emptyView left as it was. Only the
            // card shows until onHistoryListChanged delivers a list.
            if (historyItems == null)
            {
                listener.onHistoryListRequested();
                return;
            }

            // Each row is inflated fresh, with no recycled view, and its click handler captures
            // its own item.
            for (final TicketListItem item : Helpers.emptyIfNull(historyItems))
            {
                View itemView = item.getView(LayoutInflater.from(getActivity()), null, listContainer);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onTicketSelected(item.getTicketBuilder());
                    }
                });
                listContainer.addView(itemView);
            }
        }
        else
        {
            // This mode needs favorites before it draws anything. Calendar entries are optional
            // and come after the favorites.
            if (favorites == null && calendarItems == null)
            {
                listener.onFavoritesListRequested();
                return;
            }

            if (favorites == null)
            {
                listener.onFavoritesListRequested();
                return;
            }
            else
            {
                for (final TicketListItem item : Helpers.emptyIfNull(favorites))
                {
                    View itemView = item.getView(LayoutInflater.from(getActivity()), null, listContainer);
                    itemView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            listener.onTicketSelected(item.getTicketBuilder());
                        }
                    });
                    listContainer.addView(itemView);
                }
            }

            // Calendar rows follow the favorites, and a null calendar list adds no rows.
            for (final TicketListItem item : Helpers.emptyIfNull(calendarItems))
            {
                View itemView = item.getView(LayoutInflater.from(getActivity()), null, listContainer);
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onTicketSelected(item.getTicketBuilder());
                    }
                });
                listContainer.addView(itemView);
            }
        }

        // A count of 1 means only the card is left, so the empty text shows. Otherwise the text is
        // hidden and the spacer goes after the last row. For example, 2 favorites and no calendar
        // items give 3 children, then 4 with the spacer.
        if (listContainer.getChildCount() == 1)
        {
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            listContainer.addView(spacerView);
        }
    }

    /**
     * Flips the mode, updates the card text, empty text and icon to match, then rebuilds. The star
     * icon is used while history is shown, and the recent icon otherwise.
     */
    private void toggleHistory()
    {
        showingHistory = !showingHistory;
        BrirotoHelpers.setText(instructions, String.format(getString(R.string.auto_picker_instructions),
                showingHistory ? getString(R.string.auto_picker_favorites) : getString(R.string.briroto_auto_mode_recents)));
        BrirotoHelpers.setText(emptyView, showingHistory ? getString(R.string.briroto_auto_mode_history_empty_text) : getString(R.string.briroto_auto_mode_favorites_empty_text));
        ((ImageView)pickerContainer.findViewById(R.id.picker_type_icon)).setImageResource(showingHistory ? R.drawable.ic_star_big : R.drawable.ic_recent_big);
        refreshList();
    }
}
