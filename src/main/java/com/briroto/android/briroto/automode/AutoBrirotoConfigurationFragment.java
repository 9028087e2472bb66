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
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.controls.RoundedBrirotoImageView;
import com.briroto.android.briroto.sendwizard.BrirotoConfigurationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to display the current settings of a share.
 *
 */
public class AutoBrirotoConfigurationFragment extends Fragment
{
    // region Constants, Enums, Subclasses

    public static final String ITEM_LIST_KEY = "itemList";

    // endregion


    // region Instance Fields

    private TextView recipientsView;
    private TextView messageView;
    private TextView destinationView;
    private TextView durationView;

    /**
     * Read from the arguments in onCreateView; until then it is false, so a duration item would
     * hide the duration view.
     */
    private boolean shouldDisplayDuration;

    private AutoBrirotoConfigurationFragmentListener listener;


    // endregion

    // region Static Constructors

    /**
     * Constructs a new AutoBrirotoConfigurationFragment.
     * @param itemList List of sendable items and their corresponding values.
     * @param shouldDisplayDuration should the fragment display the duration
     * @return The resulting AutoBrirotoConfigurationFragment
     */
    public static AutoBrirotoConfigurationFragment newInstance(ArrayList<BrirotoConfigurationItem> itemList, boolean shouldDisplayDuration)
    {
        AutoBrirotoConfigurationFragment result = new AutoBrirotoConfigurationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ITEM_LIST_KEY, itemList);
        args.putBoolean("shouldDisplayDuration", shouldDisplayDuration);
        result.setArguments(args);
        return result;
    }

    // endregion

    // region Instance Methods

    @Override
    public void onAttach(Activity activity)
    {
        if (getParentFragment() != null && getParentFragment() instanceof AutoBrirotoConfigurationFragmentListener)
        {
            listener = (AutoBrirotoConfigurationFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoBrirotoConfigurationFragmentListener)
        {
            listener = (AutoBrirotoConfigurationFragmentListener) activity;
        }
        else
        {
            String msg = getParentFragment() != null ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoBrirotoConfigurationFragmentListener" : activity.toString() + " must implement AutoBrirotoConfigurationFragmentListener";
            throw new ClassCastException(msg);
        }

        super.onAttach(activity);
    }

    /**
     * Items are matched by numeric type; types not listed are ignored, and each view keeps its
     * previous text when the list has no item of its type.
     */
    public void onConfigurableItemsChanged(ArrayList<BrirotoConfigurationItem> items)
    {
        // Must run after onCreateView has assigned the views; before that the fields are null.
        for (BrirotoConfigurationItem item : items)
        {
            switch (item.getType())
            {
                case 4: // message
                    BrirotoHelpers.setTextAndVisibility(messageView, item.getValue());
                    break;

                case 2: // recipients
                    BrirotoHelpers.setTextAndVisibility(recipientsView, item.getValue());
                    break;

                case 3: // duration
                    if (shouldDisplayDuration)
                    {
                        BrirotoHelpers.setTextAndVisibility(durationView, item.getValue());
                    }
                    else
                    {
                        durationView.setVisibility(View.GONE);
                    }
                    break;

                case 5: // destination
                    BrirotoHelpers.setTextAndVisibility(destinationView, item.getValue());
                    break;
            }
        }

        // Re-measure the view after the text has changed
        if (getView() != null)
        {
            getView().requestLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.auto_send_wizard_layout, container ,false);
        Bundle args = getArguments();
        // Without arguments the view fields stay null, so a later onConfigurableItemsChanged call
        // would fail.
        if (args == null)
        {
            return result;
        }

        RoundedBrirotoImageView imageView = (RoundedBrirotoImageView) result.findViewById(R.id.avatar);
        // Uses the listener, which onAttach has set before the view is created.
        BrirotoHelpers.setPhoto(imageView, listener.getInvites(), true);

        ArrayList<BrirotoConfigurationItem> itemList = getArguments().getParcelableArrayList(ITEM_LIST_KEY);
        shouldDisplayDuration = getArguments().getBoolean("shouldDisplayDuration");
        recipientsView = (TextView) result.findViewById(R.id.recipients);
        messageView = (TextView) result.findViewById(R.id.message);
        destinationView = (TextView) result.findViewById(R.id.destination);
        durationView = (TextView) result.findViewById(R.id.duration);

        recipientsView.setTypeface(Auto.getAppTypeface());
        messageView.setTypeface(Auto.getAppTypeface());
        destinationView.setTypeface(Auto.getAppTypeface());
        durationView.setTypeface(Auto.getAppTypeface());

        // Fills the views from the initial item list passed to newInstance.
        onConfigurableItemsChanged(itemList);

        return result;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }


    // endregion

    // region Interfaces

    /**
     * Interface which the host should implement.
     * If the AutoBrirotoConfigurationFragment is hosted by an activity, the activity should
     * implement this interface.
     * If the AutoBrirotoConfigurationFragment is hosted by a fragment, either that fragment
     * or its activity should implement this interface.
     */
    public interface AutoBrirotoConfigurationFragmentListener
    {
        /**
         * @return current list of invites used
         */
        public List<InviteBuilder> getInvites();
    }

    // endregion
}
