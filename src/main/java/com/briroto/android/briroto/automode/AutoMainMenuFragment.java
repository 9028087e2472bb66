/*
 * Shows the auto-mode main menu of send, request and map buttons, and forwards each tap to a
 * listener chosen when the fragment attaches. onAttach takes the listener from the parent fragment
 * first, then from the hosting activity, and throws if neither implements
 * AutoMainMenuFragmentListener. onDetach clears it again. onCreateView inflates the layout, wires
 * the three buttons, applies the shared app typeface to their labels and sets the action bar
 * title, so the host activity must be an AutoMainActivity.
 */
package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;

public class AutoMainMenuFragment extends Fragment
{
    /**
     * Set in onAttach and nulled in onDetach, so the click handlers below reach a host only while
     * the fragment is attached.
     */
    private AutoMainMenuFragmentListener listener;

    public static AutoMainMenuFragment newInstance() { return new AutoMainMenuFragment(); }

    /**
     * A parent fragment or the activity implements this to receive the menu taps.
     */
    public interface AutoMainMenuFragmentListener
    {
        void onMapClicked();
        void onRequestClicked();
        void onSendMenuItemClicked();
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The parent fragment is checked before the activity, so a nesting fragment that
        // implements the interface wins even when the activity implements it too.
        if (getParentFragment() != null && getParentFragment() instanceof AutoMainMenuFragmentListener)
        {
            listener = (AutoMainMenuFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoMainMenuFragmentListener)
        {
            listener = (AutoMainMenuFragmentListener) activity;
        }
        else
        {
            // When the fragment is nested, the message names both the activity and the parent;
            // otherwise it names only the activity.
            throw new ClassCastException(getParentFragment() != null
                    ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoMainMenuFragmentListener"
                    : activity.toString() + " must implement AutoMainMenuFragmentListener");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View retVal = inflater.inflate(R.layout.auto_main_menu, container, false);
        // The send button reports onSendMenuItemClicked, and its label is the view with id
        // share_text below.
        retVal.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onSendMenuItemClicked();
            }
        });
        retVal.findViewById(R.id.request_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onRequestClicked();
            }
        });
        retVal.findViewById(R.id.map_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMapClicked();
            }
        });
        ((TextView)retVal.findViewById(R.id.share_text)).setTypeface(Auto.getAppTypeface());
        ((TextView)retVal.findViewById(R.id.map_text)).setTypeface(Auto.getAppTypeface());
        ((TextView)retVal.findViewById(R.id.request_text)).setTypeface(Auto.getAppTypeface());
        ((AutoMainActivity)this.getActivity()).setActionBarTitle(R.string.briroto_auto_mode_title);
        // The title is set on every view creation, so it is restored whenever this menu is shown
        // again.
        return retVal;
    }
}
