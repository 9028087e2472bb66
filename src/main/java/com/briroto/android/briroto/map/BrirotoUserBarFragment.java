/*
 * Shows users as a vertical list of round avatars and reports choices to a listener that the
 * parent fragment or the hosting activity must implement. The data comes from outside:
 * refreshListView asks the listener for items until setUserList supplies a list, then builds or
 * refreshes a UserAdapter over that same list. Each row binds its avatar with a border color that
 * shows focus and selection. Touching or clicking an avatar selects a user who has a location; for
 * a user without one, it briefly fades in the name label.
 */
package com.briroto.android.briroto.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;

import java.util.ArrayList;

/**
 * A fragment that displays a gallery of briroto user avatars.
 */
public class BrirotoUserBarFragment extends ListFragment
{
    private ArrayList<AutoMapUserItem> userItems;

    /**
     * Row of the avatar that last gained focus; it gets the orange border only when the row is not
     * in touch mode.
     */
    private int focusedIndex = 0;

    /**
     * Starts at 0, so the first row is drawn with the selected border before any tap.
     */
    private int selectedIndex = 0;

    public static BrirotoUserBarFragment newInstance()
    {
        BrirotoUserBarFragment userBarFragment = new BrirotoUserBarFragment();

        return userBarFragment;
    }

    private BrirotoUserBarFragmentListener listener;

    @Override
    public void onAttach(Activity activity)
    {
        // The parent fragment is preferred over the activity; if neither implements the listener,
        // the ClassCastException names both and super.onAttach is not reached.
        if (getParentFragment() != null && getParentFragment() instanceof BrirotoUserBarFragmentListener)
        {
            listener = (BrirotoUserBarFragmentListener) getParentFragment();
        }
        else if (activity instanceof BrirotoUserBarFragmentListener)
        {
            listener = (BrirotoUserBarFragmentListener) activity;
        }
        else
        {
            String errorText = null;

            if (getParentFragment() != null)
            {
                errorText = activity.toString() + " or " + getParentFragment().toString() + " must implement BrirotoUserBarFragmentListener";
            }
            else
            {
                errorText = activity.toString() + " must implement BrirotoUserBarFragmentListener";
            }

            throw new ClassCastException(errorText);
        }

        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Wrap-content size and a transparent background, so the bar takes only the space its
        // avatars need.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // This relies on the listener set in onAttach; with no items yet it calls
        // onUserListRequested, which is expected to answer through setUserList.
        refreshListView();

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();

        // The list itself does not take focus, so focus moves between the avatars.
        listView.setFocusable(false);
        listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Kill the fading edge
        listView.setVerticalFadingEdgeEnabled(false);
        // A zero length, together with disabling the edge, removes the fade at the list ends.
        listView.setFadingEdgeLength(0);

        // Kill the scroll bar
        listView.setVerticalScrollBarEnabled(false);
    }

    /**
     * Refreshes the list view. Requests a list of AutoMapUserItems from the listener if none has been set yet.
     */
    public void refreshListView()
    {
        if (userItems == null)
        {
            // Nothing is shown until a list arrives; every refresh before that asks the listener
            // again.
            listener.onUserListRequested();
        }
        else if (getListAdapter() == null)
        {
            // The adapter holds the current userItems list; setUserList drops it when a new list
            // arrives so a fresh adapter is built here.
            setListAdapter(new UserAdapter(getActivity()));
        }
        else
        {
            ((UserAdapter) getListAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Sets list of users backing this list, clearing existing user data.
     * @param users the user items to show
     */
    public void setUserList(ArrayList<AutoMapUserItem> users)
    {
        // Passing the same list object keeps the adapter and only notifies it of changes; a
        // different object drops the adapter, so refreshListView builds a new one over the new
        // list.
        if (userItems != users)
        {
            setListAdapter(null);
        }

        userItems = users;

        refreshListView();
    }

    /**
     * The border color has this order of precedence: focused (when not in touch mode), then
     * selected, then the default border.
     */
    private void bindAvatar(final ViewHolder holder, final GUser brirotoUser, View rowView, final int position)
    {
        RoundedBrirotoImageView avatarView = holder.avatar;

        avatarView.attachUser(brirotoUser);

        if ((position == focusedIndex) && !rowView.isInTouchMode())
        {
            avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_supporting_light_orange));
        }
        else if (position == selectedIndex)
        {
            avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_selected_user_border));
        }
        else
        {
            avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_circular_avatar_border));
        }

        avatarView.setVisibility(View.VISIBLE);
        avatarView.setFocusable(true);

        avatarView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning true consumes every touch, so the click listener below serves clicks
                // that do not come from touch, such as key presses.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if (brirotoUser.getLocation() == null)
                    {
                        fadeNameView(holder.nameView);
                    }
                    else
                    {
                        // position is captured when the row is bound, but userItems.get reads
                        // whatever list the fragment holds when the touch happens.
                        selectedIndex = position;

                        listener.onUserSelected(userItems.get(position));
                    }
                }

                return true;
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (brirotoUser.getLocation() == null)
                {
                    fadeNameView(holder.nameView);
                }
                else
                {
                    selectedIndex = position;

                    listener.onUserSelected(userItems.get(position));
                }
            }
        });

        //Grab focus for the first item in the list
        if (position == 0 && !initialFocusRequested)
        {
            // The flag is a fragment field, so only the first bind of row 0 in the fragment's
            // lifetime requests focus, not later rebinds or new lists.
            initialFocusRequested = true;
            avatarView.requestFocus();
        }

        avatarView.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    focusedIndex = position;

                    avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_supporting_light_orange));
                }
                else
                {
                    // When focus is lost, the border follows the item's active flag rather than
                    // selectedIndex.
                    if (userItems.get(position).isActive())
                    {
                        avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_selected_user_border));
                    }
                    else
                    {
                        avatarView.setBorderColor(getResources().getColor(R.color.briroto_brand_circular_avatar_border));
                    }
                }
            }
        });
    }

    /**
     * Read and set only in bindAvatar.
     */
    private boolean initialFocusRequested = false;
    
    /**
     * Makes the name label visible and animates its alpha. The fade-out waits 2000 ms, runs for
     * 600 ms, and keeps alpha at 0 afterward while the view stays VISIBLE.
     */
    private void fadeNameView(TextView nameView)
    {
        BrirotoHelpers.setVisibility(nameView, View.VISIBLE);

        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(400);
        fadeInAnimation.setFillAfter(false);

        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(600);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setStartOffset(2000);

        nameView.startAnimation(fadeInAnimation);
        nameView.startAnimation(fadeOutAnimation);
    }

    /**
     * Callbacks from the user bar.
     */
    public interface BrirotoUserBarFragmentListener
    {
        public void onUserSelected(AutoMapUserItem user);

        public void onUserListRequested();
    }

    private class UserAdapter extends ArrayAdapter<AutoMapUserItem>
    {
        public UserAdapter(Context context)
        {
            // The -1 resource is never inflated because getView is overridden; the adapter wraps
            // the userItems list object itself, so changes to that list show after
            // notifyDataSetChanged.
            super(context, -1, userItems);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            View rowView = null;

           // A new row is inflated and tagged with its holder; a recycled row already carries its
           // holder in its tag, which the next line reads back.
           if(convertView == null)
            {
                rowView = LayoutInflater.from(getContext()).inflate(R.layout.user_bar_avatar, null);

                holder = new ViewHolder();
                holder.avatar = (RoundedBrirotoImageView) rowView.findViewById(R.id.user_avatar);
                holder.nameView = (TextView) rowView.findViewById(R.id.user_message);

                rowView.setTag(holder);
            }
            else
            {
                rowView = convertView;
            }

            holder = (ViewHolder) rowView.getTag();

            AutoMapUserItem user = userItems.get(position);

            bindAvatar(holder, user.getUser(), rowView, position);

            return rowView;
        }
    }

    /**
     * Caches the avatar and name views of a row so that recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        RoundedBrirotoImageView avatar;
        TextView nameView;
    }

}
