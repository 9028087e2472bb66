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

/**
 * A simple fragment that contains the tab buttons.
 */
public class AutoTabButtonsFragment extends Fragment {
    private AutoTabButtonsFragmentListener listener;

    /**
     * Constructor.
     */
    public AutoTabButtonsFragment() {

    }

    /**
     * Static constructor method without arguments.
     *
     * @return A new instance of fragment AutoTabButtonsFragment.
     */
    public static AutoTabButtonsFragment newInstance() {
        return new AutoTabButtonsFragment();
    }

    /**
     * Static constructor.  Stores the initial visibility of the change invitee groups button.
     *
     * @param changeGroupVisible true to make change invitee groups button visible
     * @return AutoTabButtonsFragment instance.
     */
    public static AutoTabButtonsFragment newInstance(boolean changeGroupVisible) {
        AutoTabButtonsFragment fragment = new AutoTabButtonsFragment();

        Bundle args = new Bundle();
        // The arguments written here are never read by this class.
        args.putBoolean("changeGroupButtonVisible", changeGroupVisible);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Static constructor.  Stores the current group name and the change group button visibility.
     *
     * @param changeGroupText Current group name
     * @param changeGroupVisible true to make change invitee groups button visible
     * @return AutoTabButtonsFragment instance.
     */
    public static AutoTabButtonsFragment newInstance(String changeGroupText, boolean changeGroupVisible) {
        AutoTabButtonsFragment fragment = new AutoTabButtonsFragment();

        Bundle args = new Bundle();
        args.putString("currentGroupName", changeGroupText);
        args.putBoolean("changeGroupButtonVisible", changeGroupVisible);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The parent fragment is checked before the activity; a host that implements neither throws at
     * attach time.
     */
    @Override
    public void onAttach(Activity activity) {
        // See if the parent fragment implements the listener.
        if (getParentFragment() != null && getParentFragment() instanceof AutoTabButtonsFragmentListener) {
            listener = (AutoTabButtonsFragmentListener) getParentFragment();
        } else if (activity instanceof AutoTabButtonsFragmentListener) {
            listener = (AutoTabButtonsFragmentListener) activity;
        } else {
            String errorMessage = null;
            if (getParentFragment() != null) {
                errorMessage = activity.toString() + " or " + getParentFragment().toString() +
                        " must implement AutoTabButtonsFragmentListener";
            } else {
                errorMessage = activity.toString() + " must implement AutoTabButtonsFragmentListener";
            }
            throw new ClassCastException(errorMessage);
        }

        super.onAttach(activity);
    }

    /**
     * View umbrella function.
     *
     * @param inflater Inflater.
     * @param container Parent container.
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_action_buttons_layout, container, false);

        // Only button1 gets a handler, so onChangeGroupClicked is never called from this fragment.
        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null after onDetach, so a click arriving after detach would
                // throw.
                listener.onReturnToMenuClicked();
            }
        });

        TextView leftbutton = (TextView) view.findViewById(R.id.button1_text);
        leftbutton.setTypeface(Auto.getAppTypeface());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference is dropped so the fragment does not keep a detached host alive.
        listener = null;
    }

    /**
     * Action listener interface.
     */
    public interface AutoTabButtonsFragmentListener {
        void onChangeGroupClicked();
        void onReturnToMenuClicked();
    }
}
