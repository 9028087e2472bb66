/*
 * Shows a full-screen error for an out-of-date or missing companion app, with one action button.
 * The error type comes from the arguments and is read in onCreateView, which also caches the views
 * and wires the button. onResume then fills in the text and button state, and does so again on
 * every resume. A click hands the stored type to the listener, which onAttach takes from the
 * parent fragment or else the activity. While the view exists, the host's action bar navigation is
 * switched off when the host is an AutoMainActivity, and onDestroyView switches it back on.
 */
package com.briroto.android.briroto.automode;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.partners.bosch.BoschUtils;

/**
 * Fragment used to display error messages about the companion application being missing or out of date.
 * Takes a AutoErrorDialogFragment.AutoErrorDialogFragmentListener, which is notified of the button
 * press event.
 *
 */
public class AutoErrorDialogFragment extends Fragment
{
    // region Constants, Enums, Subclasses

    private static final String TYPE_KEY = "type";

    /**
     * Pass these to newInstance; the same value is reported back in onErrorButtonClicked.
     * applyErrorState matches only these two values, so any other type sets nothing but the icon.
     */
    public static final int BRIROTO_APP_OUT_OF_DATE = 0x1;
    public static final int BRIROTO_APP_NOT_INSTALLED = 0x2;

    // endregion


    // region Instance Fields

    private int type;
    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private AutoErrorDialogFragmentListener listener;

    /**
     * Kept as fields so onResume can re-apply the error state to the same views after each pause.
     */
    private Button positiveButton;
    private TextView messageView;
    private TextView detailsView;
    private ImageView alertIcon;

    // endregion

    // region Static Constructors

    /**
     * Constructs a new instance of an AutoErrorDialogFragment
     * @param type Defines which error type should be displayed
     * @return the resulting AutoErrorDialogFragment
     */
    public static AutoErrorDialogFragment newInstance(int type)
    {
        AutoErrorDialogFragment result = new AutoErrorDialogFragment();
        Bundle args = new Bundle();
        // The type goes into the arguments Bundle rather than a field, so it is still there when
        // the framework recreates the fragment.
        args.putInt(TYPE_KEY, type);
        result.setArguments(args);
        return result;
    }

    // endregion

    // region Instance Methods

    @Override
    public void onAttach(Activity activity)
    {
        // The parent fragment is checked first, so a nested host wins even when the activity also
        // implements the listener.
        if (getParentFragment() != null && getParentFragment() instanceof AutoErrorDialogFragmentListener)
        {
            listener = (AutoErrorDialogFragmentListener) getParentFragment();
        }
        else if (activity instanceof AutoErrorDialogFragmentListener)
        {
            listener = (AutoErrorDialogFragmentListener) activity;
        }
        else
        {
            // When nested, the message names both the activity and the parent fragment, since
            // either could have supplied the listener.
            String msg = getParentFragment() != null ? activity.toString() + " or " + getParentFragment().toString() + " must implement AutoErrorDialogFragment" : activity.toString() + " must implement AutoErrorDialogFragment";
            throw new ClassCastException(msg);
        }

        // If no listener is found, the ClassCastException is thrown before super.onAttach runs.
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View result = inflater.inflate(R.layout.auto_fullscreen_dialog_layout, container ,false);
        // Without arguments, the bare layout is returned and the view fields stay unassigned.
        Bundle args = getArguments();
        if (args == null)
        {
            return result;
        }

        type = getArguments().getInt(TYPE_KEY);
        positiveButton = (Button) result.findViewById(R.id.positive_button);
        messageView = (TextView) result.findViewById(R.id.message);
        detailsView = (TextView) result.findViewById(R.id.additional_details);
        alertIcon = (ImageView) result.findViewById(R.id.alert_icon);

        messageView.setTypeface(Auto.getAppTypeface());
        detailsView.setTypeface(Auto.getAppTypeface());

        // The click passes on the type captured at creation, so one host listener can tell the two
        // errors apart.
        positiveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onErrorButtonClicked(type);
            }
        });

        // If the host is not an AutoMainActivity, the cast fails and the exception is ignored, so
        // the fragment still shows; only AutoMainActivity hosts lose action bar navigation while
        // the error is up.
        try
        {
            AutoMainActivity activity = (AutoMainActivity) getActivity();
            activity.setEnableActionBarNav(false);
        }
        catch (Exception ex) {}

        return result;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Mirrors onCreateView: navigation is re-enabled when the view goes away, and
        // non-AutoMainActivity hosts are again ignored.
        try
        {
            AutoMainActivity activity = (AutoMainActivity) getActivity();
            activity.setEnableActionBarNav(true);
        }
        catch (Exception ex) {}
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-applied on each resume so the connection check in applyErrorState reflects the
        // current state, for example after the user disconnects and returns.
        applyErrorState(positiveButton, messageView, detailsView, alertIcon, type);
    }

    private void applyErrorState(Button positiveButton,
                                 TextView messageView,
                                 TextView detailsView,
                                 ImageView alertIcon,
                                 int type)
    {
        // Both error types show the same main message; they differ only in the details text and
        // the button label.
        switch (type)
        {
            case BRIROTO_APP_OUT_OF_DATE:
                BrirotoHelpers.setTextAndVisibility(messageView, getString(R.string.error_app_update_message));
                BrirotoHelpers.setTextAndVisibility(detailsView, getString(R.string.error_app_update_details));

                // While BoschUtils reports a connection, the button is disabled, turned gray and
                // asks the user to disconnect. Otherwise it is re-enabled and turned blue, so a
                // later resume after disconnecting restores it.
                if (BoschUtils.isConnected())
                {
                    positiveButton.setEnabled(false);
                    positiveButton.setBackgroundResource(R.drawable.common_gray_button);
                    BrirotoHelpers.setText(positiveButton, R.string.error_app_disconnect_to_download);
                }
                else
                {
                    positiveButton.setBackgroundResource(R.drawable.common_blue_button);
                    positiveButton.setEnabled(true);
                    BrirotoHelpers.setTextAndVisibility(positiveButton, getString(R.string.error_app_update_button));
                }
                break;

            case BRIROTO_APP_NOT_INSTALLED:
                BrirotoHelpers.setTextAndVisibility(messageView, getString(R.string.error_app_update_message));
                BrirotoHelpers.setTextAndVisibility(detailsView, getString(R.string.error_app_download_details));

                if (BoschUtils.isConnected())
                {
                    positiveButton.setEnabled(false);
                    positiveButton.setBackgroundResource(R.drawable.common_gray_button);
                    BrirotoHelpers.setText(positiveButton, R.string.error_app_disconnect_to_download);
                }
                else
                {
                    positiveButton.setEnabled(true);
                    positiveButton.setBackgroundResource(R.drawable.common_blue_button);
                    BrirotoHelpers.setTextAndVisibility(positiveButton, getString(R.string.error_app_download_button));
                }
                break;
        }

        // The icon is set whatever the type, including types that match neither case.
        alertIcon.setImageResource(R.drawable.briroto_logo_dark);
    }


    // endregion

    // region Interfaces

    /**
     * Listener class which the AutoErrorDialogFragment uses to notify a managing fragment of button presses.
     *
     */
    public interface AutoErrorDialogFragmentListener
    {
        /**
         * Called whenever a user presses the button of the full screen dialog fragment
         */
        public void onErrorButtonClicked(int type);
    }

    // endregion
}
