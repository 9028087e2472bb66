/*
 * Shows up to three buttons for ticket operations passed in the arguments, labels and tags each
 * with its operation type, and forwards clicks to a listener taken from the parent fragment or the
 * activity. After building the view it asks the listener for the allowed operations; the listener
 * answers through onAllowedOperationsChanged, which enables or disables each button by its tag.
 * Without arguments or with an empty action list no buttons are wired, and that callback then does
 * nothing.
 */
package com.briroto.android.briroto.sendwizard;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.ticket.operation.TicketOperationType;
import com.briroto.android.util.ViewUtils;

import java.util.ArrayList;

public class ConfiguratorButtonsFragment extends Fragment {
    public static final String LIST_FRAGMENT_TAG = "listFragment";
    public static final String ACTIONS_KEY = "actions";

    private ConfiguratorButtonsFragmentListener buttonsListener;
    protected Button firstButton;
    protected Button secondButton;
    protected Button thirdButton;

    /**
     * Uses the default button layout, since onCreateView falls back to it when no layoutRed
     * argument is present.
     */
    public static ConfiguratorButtonsFragment newInstance(ArrayList<TicketOperationType> actions) {
        ConfiguratorButtonsFragment fragment = new ConfiguratorButtonsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACTIONS_KEY, actions);
        fragment.setArguments(args);
        return fragment;
    }

    public static ConfiguratorButtonsFragment newInstance(ArrayList<TicketOperationType> actions, int layoutRed) {
        ConfiguratorButtonsFragment fragment = new ConfiguratorButtonsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACTIONS_KEY, actions);
        // layoutRed holds a layout resource id that onCreateView inflates in place of the default.
        args.putInt("layoutRed", layoutRed);
        fragment.setArguments(args);
        return fragment;
    }

    public void onAllowedOperationsChanged(ArrayList<TicketOperationType> allowedOperations) {
        // The buttons are only assigned when a non-empty action list was given, so this check
        // turns the method into a no-op otherwise.
        if (firstButton != null && secondButton != null && thirdButton != null) {
            TicketOperationType firstType = (TicketOperationType) firstButton.getTag();
            TicketOperationType secondType = (TicketOperationType) secondButton.getTag();
            TicketOperationType thirdType = (TicketOperationType) thirdButton.getTag();

            // A button whose slot had no action has a null tag, and contains(null) is false for a
            // list without nulls, so that button is disabled. For example, with actions [A, B] and
            // allowed [A], the first button is enabled and the other two are disabled.
            if (allowedOperations.contains(firstType)) {
                firstButton.setEnabled(true);
            } else {
                firstButton.setEnabled(false);
            }

            if (allowedOperations.contains(secondType)) {
                secondButton.setEnabled(true);
            } else {
                secondButton.setEnabled(false);
            }

            if (allowedOperations.contains(thirdType)) {
                thirdButton.setEnabled(true);
            } else {
                thirdButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Resolution order is parent fragment, then activity; if neither implements the listener,
        // attaching throws ClassCastException.
        if (getParentFragment() != null && getParentFragment() instanceof ConfiguratorButtonsFragmentListener) {
            buttonsListener = (ConfiguratorButtonsFragmentListener) getParentFragment();
        } else {
            if (activity instanceof ConfiguratorButtonsFragmentListener) {
                buttonsListener = (ConfiguratorButtonsFragmentListener) activity;
            } else {
                String errorString;
                if (getParentFragment() != null) {
                    errorString = activity.toString() + " or " + getParentFragment().toString()
                            + " must implement BrirotoButtonsFragmentListener";
                } else {
                    errorString = activity.toString() + " must implement BrirotoButtonsFragmentListener";
                }
                throw new ClassCastException(errorString);
            }
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() == null) {
            return inflater.inflate(R.layout.button_fragment_layout, container, false);
        } else {
            int layoutRed = getArguments().getInt("layoutRed", R.layout.button_fragment_layout);
            View inflatedView = inflater.inflate(layoutRed, container, false);
            // The list comes back through Serializable, so the cast is unchecked; actions past the
            // third are ignored.
            ArrayList<TicketOperationType> actions = (ArrayList<TicketOperationType>) getArguments().getSerializable(ACTIONS_KEY);
            if (actions != null && !actions.isEmpty()) {
                firstButton = (Button) inflatedView.findViewById(R.id.button_1);
                secondButton = (Button) inflatedView.findViewById(R.id.button_2);
                thirdButton = (Button) inflatedView.findViewById(R.id.button_3);
                firstButton.setTypeface(Auto.getAppTypeface());
                secondButton.setTypeface(Auto.getAppTypeface());
                thirdButton.setTypeface(Auto.getAppTypeface());
                // get(0) is reached only after the non-empty check; the second and third slots are
                // filled only when the list size allows.
                TicketOperationType firstActionType = actions.get(0);
                firstButton.setText(getString(firstActionType.getOperationNameResId()));
                firstButton.setTag(firstActionType);

                if (actions.size() > 1) {
                    TicketOperationType secondActionType = actions.get(1);
                    secondButton.setText(getString(secondActionType.getOperationNameResId()));
                    secondButton.setTag(secondActionType);
                }
                if (actions.size() > 2) {
                    TicketOperationType thirdActionType = actions.get(2);
                    thirdButton.setText(getString(thirdActionType.getOperationNameResId()));
                    thirdButton.setTag(thirdActionType);
                }

                // Buttons left without an action keep whatever text the layout gives them and are
                // hidden only when that text is empty.
                if (TextUtils.isEmpty(firstButton.getText())) {
                    ViewUtils.setVisibility(firstButton, View.GONE);
                }
                if (TextUtils.isEmpty(secondButton.getText())) {
                    ViewUtils.setVisibility(secondButton, View.GONE);
                }
                if (TextUtils.isEmpty(thirdButton.getText())) {
                    ViewUtils.setVisibility(thirdButton, View.GONE);
                }
                firstButton.setOnClickListener(clickListener);
                secondButton.setOnClickListener(clickListener);
                thirdButton.setOnClickListener(clickListener);
                // onAttach runs before onCreateView, so the listener is set here; this call lets
                // it reply with onAllowedOperationsChanged once the buttons exist.
                buttonsListener.requestAllowedOperations();
            }

            return inflatedView;

        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener keeps the fragment from holding the old host after detach.
        buttonsListener = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each button's tag is the operation type set in onCreateView; a button without an
            // action passes null.
            TicketOperationType actionType = (TicketOperationType) view.getTag();
            buttonsListener.onOperationClicked(actionType);
        }
    };

    public interface ConfiguratorButtonsFragmentListener {
        void onOperationClicked(TicketOperationType ticketAction);

        void requestAllowedOperations();
    }
}
