/*
 * Shows a horizontal picker of recipients for a location request, fed by two lists set from
 * outside through onCallLogListChanged and onRecentlyUsedListChanged. The integer currentlyShowing
 * picks the source: 1 draws the call log and any other value draws the recents. It starts at 2 and
 * is saved across recreation. A card at child 0 toggles the value between 1 and 2, and refreshList
 * rebuilds the rows after it, then shows an empty message or appends a spacer. Tapping a row hands
 * its AutoRecipientListItem to the listener.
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
import com.briroto.android.hal.Helpers;

import java.util.ArrayList;

public class AutoRequestFragment extends Fragment
{
    /**
     * Both lists are kept by reference as passed in. A null list draws as empty, and this fragment
     * never requests data itself.
     */
    private ArrayList<AutoRecipientListItem> recents;
    private ArrayList<AutoRecipientListItem> callLog;
    private LinearLayout listContainer;
    private LinearLayout pickerContainer;
    private TextView emptyView;
    /**
     * A value of 1 selects callLog, and any other value selects recents.
     */
    private int currentlyShowing;
    private View spacerView;

    public static AutoRequestFragment newInstance() { return new AutoRequestFragment(); }

    public interface AutoRequestFragmentListener
    {
        void onRecipientSelectedForRequest(AutoRecipientListItem item);
    }

    /**
     * Held only between onAttach and onDetach; the row click handlers call it.
     */
    private AutoRequestFragmentListener listener;

    @Override
    public void onAttach(Activity activity)
    {
        // The parent fragment is checked before the activity, so a nesting fragment that
        // implements the interface takes the callbacks.
        if (getParentFragment() != null && getParentFragment() instanceof AutoRequestFragmentListener)
        {
            listener = (AutoRequestFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoRequestFragmentListener)
        {
            listener = (AutoRequestFragmentListener) activity;
        }
        else
        {
            throw new ClassCastException(getParentFragment() != null
                    ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoRequestFragmentListener"
                    : activity.toString() + " must implement AutoRequestFragmentListener");
        }
        super.onAttach(activity);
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
        // The int is boxed to an Integer by putSerializable. Bundle.getInt in onCreateView reads
        // it back because the Bundle holds an Integer under this key.
        outState.putSerializable("currentlyShowing", currentlyShowing);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.horizontal_list_selection_layout, container, false);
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

        if (savedInstanceState == null)
        {
            // A fresh start shows the recents list, since 2 is not 1.
            currentlyShowing = 2;
        }
        else
        {
            currentlyShowing = savedInstanceState.getInt("currentlyShowing");
        }

        pickerContainer = (LinearLayout) inflater.inflate(R.layout.auto_tap_to_send_from_flip_card, listContainer, false);
        emptyView = (TextView)root.findViewById(R.id.empty_view);
        emptyView.setTypeface(Auto.getAppTypeface());
        // The empty text is chosen from the starting value: the recently-contacted text for 2, and
        // the history text otherwise.
        BrirotoHelpers.setText(emptyView, currentlyShowing == 2 ? getString(R.string.briroto_recently_contacted_empty_text) : getString(R.string.briroto_auto_mode_history_empty_text));
        // The instructions format is filled with the title resource that
        // BrirotoHelpers.getTitleResId returns for the current value.
        BrirotoHelpers.setText((TextView)pickerContainer.findViewById(R.id.instructions), String.format(getString(R.string.auto_picker_instructions), getString(BrirotoHelpers.getTitleResId(currentlyShowing))));
        ((TextView)pickerContainer.findViewById(R.id.instructions)).setTypeface(Auto.getAppTypeface());

        pickerContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleRecipientSource();
            }
        });


        // refreshList keeps child 0 and removes the rest, so it relies on this card being the
        // container's first child.
        listContainer.addView(pickerContainer);

        // Spacer appended after the list items
        spacerView = new View(getActivity());
        // 103 dip are converted to pixels so the spacer's width scales with density. The spacer is
        // unfocusable so focus never lands on it.
        int width = (int)BrirotoHelpers.convertDipToPixels(103);
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        spacerView.setFocusable(false);

        // Draws whichever list is already held. Because refreshList reads listContainer, the list
        // setters also rely on this view having been built.
        refreshList();
        ((AutoMainActivity)getActivity()).setActionBarTitle(R.string.title_request_location);

        return root;
    }

    /**
     * Each setter stores the new list and redraws at once.
     */
    public void onCallLogListChanged(ArrayList<AutoRecipientListItem> newList)
    {
        callLog = newList;
        refreshList();
    }

    public void onRecentlyUsedListChanged(ArrayList<AutoRecipientListItem> newList)
    {
        recents = newList;
        refreshList();
    }

    private void refreshList()
    {
        // Clears every row and the old spacer after the card, for example 5 children down to 1.
        if (listContainer.getChildCount() > 1)
        {
            listContainer.removeViews(1, listContainer.getChildCount() - 1);
        }

        // The source list is picked on every rebuild, so a toggle only needs to change
        // currentlyShowing and call this again.
        for (final AutoRecipientListItem item : Helpers.emptyIfNull(currentlyShowing == 1 ? callLog : recents))
        {
            View v = item.getView(LayoutInflater.from(getActivity()), null, listContainer);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onRecipientSelectedForRequest(item);
                }
            });
            listContainer.addView(v);
        }

        // A count of 1 means no rows were added, so the empty text shows. Otherwise the spacer
        // goes after the last row.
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
     * A value of 1 becomes 2 with the recent-contacts icon, and any other value becomes 1 with the
     * recent icon. The instructions are then refilled and the list rebuilt.
     */
    private void toggleRecipientSource()
    {
        if (currentlyShowing == 1)
        {
            currentlyShowing = 2;
            ((ImageView)pickerContainer.findViewById(R.id.picker_type_icon)).setImageResource(R.drawable.ic_recent_contacts_big);
        }
        else
        {
            currentlyShowing = 1;
            ((ImageView)pickerContainer.findViewById(R.id.picker_type_icon)).setImageResource(R.drawable.ic_recent_big);
        }
        BrirotoHelpers.setText((TextView)pickerContainer.findViewById(R.id.instructions), String.format(getString(R.string.auto_picker_instructions), getString(BrirotoHelpers.getTitleResId(currentlyShowing))));
        refreshList();
    }
}
