package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.sendwizard.ConfiguratorButtonsFragment;
import com.briroto.android.briroto.sendwizard.BrirotoConfigurationItem;
import com.briroto.android.briroto.ticket.operation.TicketOperationType;

import java.util.ArrayList;

/**
 * A fragment representing the send view. This fragment lists the send briroto configuration
 * items it receives in its arguments.
 */
public class AutoSendBrirotoFragment extends Fragment implements AutoBrirotoTimerFragment.AutoBrirotoTimerFragmentListener,
        ConfiguratorButtonsFragment.ConfiguratorButtonsFragmentListener {
    /**
     * Bundle key for the allowed operations list; onCreateView reads it back with getSerializable
     * under the same key.
     */
    public static final String ACTIONS_KEY = "actions";
    /**
     * Set in onAttach and cleared in onDetach, so the child callbacks below only work while the
     * fragment is attached.
     */
    private AutoSendBrirotoFragmentListener listener;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public AutoSendBrirotoFragment() {
    }

    /**
     * Static constructor.
     *
     * @param itemList Briroto configuration items.
     * @param allowedActions List of allowed actions.
     * @param initialDuration Briroto initial duration.
     * @return Fragment instance.
     */
    public static AutoSendBrirotoFragment newInstance(ArrayList<BrirotoConfigurationItem> itemList,
                                                      ArrayList<TicketOperationType> allowedActions,
                                                      long initialDuration) {
        AutoSendBrirotoFragment fragment = new AutoSendBrirotoFragment();

        // The keys "itemList", ACTIONS_KEY and "initialDuration" must match the reads in
        // onCreateView.
        Bundle args = new Bundle();
        args.putParcelableArrayList("itemList", itemList);
        args.putSerializable(ACTIONS_KEY, allowedActions);
        args.putLong("initialDuration", initialDuration);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Called by the activity to notify the fragment the allowed operations have changed.
     *
     * @param newOperations The new allowed operations.
     */
    public void onAllowedOperationsChanged(ArrayList<TicketOperationType> newOperations) {
        // The tag must match the one used when the buttons fragment is added in onCreateView; if
        // that fragment was never added, the call does nothing.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("buttonsFragment");

        if (fragment != null) {
            ConfiguratorButtonsFragment buttonsFragment = (ConfiguratorButtonsFragment) fragment;
            buttonsFragment.onAllowedOperationsChanged(newOperations);
        }
    }

    /**
     * Fragment initialization.
     *
     * @param activity Hosting activity.
     */
    @Override
    public void onAttach(Activity activity) {
        // See if the parent fragment implements the listener.
        if (getParentFragment() != null && getParentFragment() instanceof AutoSendBrirotoFragmentListener) {
            // The parent fragment is checked first, so a hosting fragment takes the callbacks even
            // when the activity also implements the interface.
            listener = (AutoSendBrirotoFragmentListener) getParentFragment();
        } else if (activity instanceof AutoSendBrirotoFragmentListener){
            listener = (AutoSendBrirotoFragmentListener) activity;
        } else {
            String errorMessage = null;
            if (getParentFragment() != null) {
                errorMessage = activity.toString() + " or " + getParentFragment().toString() +
                        " must implement AutoSendBrirotoFragmentListener";
            } else {
                errorMessage = activity.toString() + " must implement AutoSendBrirotoFragmentListener";
            }
            // Attaching under a host that implements neither interface fails at once instead of
            // failing later at the first callback.
            throw new ClassCastException(errorMessage);
        }

        super.onAttach(activity);
    }

    /**
     * Called by the activity to notify the fragment the configurable items have changed.
     *
     * @param newItems The new configuration items.
     */
    public void onConfigurableItemsChanged(ArrayList<BrirotoConfigurationItem> newItems) {
        // The tag must match the one used in onCreateView; the lookup is case-sensitive, including
        // the lowercase "f" in "fragment".
        Fragment fragment = getChildFragmentManager().findFragmentByTag("configDetailsfragment");

        if (fragment != null) {
            AutoBrirotoConfigurationFragment configFragment = (AutoBrirotoConfigurationFragment) fragment;
            configFragment.onConfigurableItemsChanged(newItems);
        }
    }

    /**
     * View umbrella function.
     *
     * @param inflater Inflater.
     * @param container Parent container.
     * @param savedInstanceState Saved instance state.
     * @return Created view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.auto_configurator_layout, container, false);
        // Without arguments the layout is returned bare: no child fragments are added and the
        // action bar and title are left unchanged.
        boolean registerActionBarCallback = getArguments() == null ? false : true;
        if (!registerActionBarCallback) {
            return rootView;
        }

        // Enable the home button in the action bar; the Up arrow stays hidden.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // This assumes the host is an AppCompatActivity with a support action bar; otherwise the
        // cast or the call throws.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        // This assumes the arguments came from newInstance; a null actions list makes the contains
        // checks below throw.
        @SuppressWarnings("unchecked") ArrayList<TicketOperationType> enabledActions =
                (ArrayList<TicketOperationType>) getArguments().getSerializable(ACTIONS_KEY);
        ArrayList<BrirotoConfigurationItem> itemList = getArguments().getParcelableArrayList("itemList");
        FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();

        // Handle the buttons.
        if (getChildFragmentManager().findFragmentByTag("buttonsFragment") == null) {
            fragTransaction.replace(R.id.buttons_container, ConfiguratorButtonsFragment.
                            newInstance(enabledActions, R.layout.auto_button_fragment_layout),
                    "buttonsFragment");
        }

        // If send new, send favorite or resend is enabled, add the Briroto timer. Else hide the
        // timer and modify the title.
        if (enabledActions.contains(TicketOperationType.SEND_NEW) ||
                enabledActions.contains(TicketOperationType.SEND_FAVORITE) ||
                enabledActions.contains(TicketOperationType.RESEND)) {
            // Handle the timer.
            if (getChildFragmentManager().findFragmentByTag(AutoBrirotoTimerFragment.TIMER_FRAGMENT_TAG) == null) {
                fragTransaction.replace(R.id.timer_container, AutoBrirotoTimerFragment.newInstance(getArguments().getLong("initialDuration")), AutoBrirotoTimerFragment.TIMER_FRAGMENT_TAG);
            }

            // Initialize the configuration details fragment.
            if (getChildFragmentManager().findFragmentByTag("configDetailsfragment") == null) {
                // The false flag is passed in send mode and true in manage mode (see the other
                // branch); the fragment decides what it does with it.
                fragTransaction.replace(R.id.configurator_details_container,
                        AutoBrirotoConfigurationFragment.newInstance(itemList, false), "configDetailsfragment");
            }

            ((AutoMainActivity) getActivity()).setActionBarTitle(R.string.title_share_location);
        } else {
            // Hide the timer.
            rootView.findViewById(R.id.timer_container).setVisibility(View.GONE);

            // Initialize the configuration details fragment.
            if (getChildFragmentManager().findFragmentByTag("configDetailsfragment") == null) {
                fragTransaction.replace(R.id.configurator_details_container,
                        AutoBrirotoConfigurationFragment.newInstance(itemList, true), "configDetailsfragment");
            }

            ((AutoMainActivity) getActivity()).setActionBarTitle(R.string.briroto_auto_mode_manage_briroto_title);
        }

        // One commit adds all child fragments together.
        fragTransaction.commit();

        return rootView;
    }

    /**
     * Fragment cleanup.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Called when the duration changes in the timer sub-fragment.
     *
     * @param newDuration Updated duration value.
     */
    @Override
    public void onDurationChanged(long newDuration) {
        // A null listener after onDetach would throw here; callbacks are assumed to arrive only
        // while attached.
        listener.onDurationChanged(newDuration);
    }

    /**
     * Called when the user enters a new duration.
     *
     * @param newDuration New duration.
     */
    @Override
    public void onDurationEntered(long newDuration) {
        // An entered duration is forwarded through the same listener call as a changed duration.
        listener.onDurationChanged(newDuration);
    }

    /**
     * Called when a button is clicked in the sub-fragment.
     *
     * @param operation The button clicked.
     */
    @Override
    public void onOperationClicked(TicketOperationType operation) {
        listener.onOperationSelected(operation);
    }

    /**
     * Asks the listener for the latest allowed operations. The answer is expected through
     * {@link AutoSendBrirotoFragment#onAllowedOperationsChanged(ArrayList)}.
     */
    @Override
    public void requestAllowedOperations() {
        listener.onEnabledActionsRequested();
    }

    /**
     * SendBrirotoFragment listener interface.
     */
    public interface AutoSendBrirotoFragmentListener {
        void onDurationChanged(long newDuration);

        void onEnabledActionsRequested();

        void onOperationSelected(TicketOperationType operation);
    }
}
