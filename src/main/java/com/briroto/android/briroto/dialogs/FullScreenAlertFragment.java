/*
 * Shows a full-screen alert with an optional title, message, extra details, a positive button and
 * an icon, and reports the button click to a host listener. Each newInstance overload packs its
 * values into the arguments Bundle with a "stringBundleType" flag, and onCreateView reads them
 * back as String or int depending on that flag. onAttach resolves the listener from the parent
 * fragment or the activity. While the view exists, the host's action bar navigation is switched
 * off in onCreateView and back on in onDestroyView.
 */
package com.briroto.android.briroto.dialogs;

import android.app.Activity;
import android.content.res.Resources;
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
import com.briroto.android.briroto.automode.AutoMainActivity;
import com.briroto.android.lib.Debug;

public class FullScreenAlertFragment extends Fragment
{

	/*----------------------------------------------
	 * Static Creation Methods
	----------------------------------------------*/
	public static FullScreenAlertFragment newInstance(int title, int message, int additionalMessageDetails, int button, int icon)
	{
		// Values are stored as ints, treated as resource ids, and the flag is false, so
		// onCreateView reads them back with getInt.
		FullScreenAlertFragment fragment = new FullScreenAlertFragment();
		Bundle args = new Bundle();
		args.putBoolean("stringBundleType", false);
        args.putInt("title", title);
		args.putInt("message", message);
		args.putInt("additionalMessageDetails", additionalMessageDetails);
		args.putInt("button", button);
		args.putInt("icon", icon);
		fragment.setArguments(args);

		return fragment;
	}
	public static FullScreenAlertFragment newInstance(String title, String message, String additionalMessageDetails, String button, int icon)
	{
		FullScreenAlertFragment fragment = new FullScreenAlertFragment();
		Bundle args = new Bundle();
		// The flag is true here, so onCreateView takes the String branch; the icon is an int in
		// both overloads.
		args.putBoolean("stringBundleType", true);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("additionalMessageDetails", additionalMessageDetails);
		args.putString("button", button);
		args.putInt("icon", icon);
		fragment.setArguments(args);

		return fragment;
	}

	/*----------------------------------------------
	 * Listener
	----------------------------------------------*/
	public static interface AutoFullScreenDialogFragmentListener {
		/**
		 * The fragment passes its own tag, so one host that shows several alerts can tell which
		 * one was confirmed.
		 */
		public void onPositiveButtonClicked(String dialogFragTag);
	}

	/*----------------------------------------------
	 * Members
	----------------------------------------------*/
	private AutoFullScreenDialogFragmentListener mListener;

	/*----------------------------------------------
	 * Public Methods
	----------------------------------------------*/
	@Override
	public void onAttach(Activity activity) {

		// The parent fragment is checked before the activity, so when both implement the listener,
		// the parent fragment receives the clicks.
		if (getParentFragment() != null && getParentFragment() instanceof AutoFullScreenDialogFragmentListener) {
			mListener = (AutoFullScreenDialogFragmentListener) getParentFragment();
		} else if (activity instanceof AutoFullScreenDialogFragmentListener) {
			mListener = (AutoFullScreenDialogFragmentListener) activity;
		} else {
			String errorMessage = activity.toString() + " must implement AutoFullScreenDialogFragmentListener";
			if (getParentFragment() != null) {
				errorMessage = activity.toString() + " or " + getParentFragment().toString() + " must implement AutoFullScreenDialogFragmentListener";
			}

			// The exception is thrown before super.onAttach runs, so a host without a listener
			// fails at attach time instead of on the first click.
			throw new ClassCastException(errorMessage);
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.auto_fullscreen_dialog_layout, container, false);

		// With no arguments the bare layout is returned: no click handler is set, no text or icon
		// is filled in, and action bar navigation stays enabled.
		if(getArguments() == null) {
			return v;
		}

		Button button = (Button)v.findViewById(R.id.positive_button);
		button.setTypeface(Auto.getAppTypeface());
		button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// mListener is set in onAttach and cleared in onDetach, so a click is only
				// delivered while the fragment is attached.
				mListener.onPositiveButtonClicked(getTag());
			}
		});

		// Each branch reads "title" the way its newInstance stored it; a null String title leaves
		// the action bar title as it is.
		if (getArguments().getBoolean("stringBundleType")){
			try{
				final AutoMainActivity mainActivity = (AutoMainActivity)getActivity();
				mainActivity.setActionBarTitle(getArguments().getString("title"));
			} catch (Resources.NotFoundException e){
				// suppress
			}

			BrirotoHelpers.setTextAndVisibility((TextView)v.findViewById(R.id.message), getArguments().getString("message"));
			BrirotoHelpers.setTextAndVisibility((TextView)v.findViewById(R.id.additional_details), getArguments().getString("additionalMessageDetails"));
			BrirotoHelpers.setTextAndVisibility(button, getArguments().getString("button"));

		} else{

			try{
				final AutoMainActivity mainActivity = (AutoMainActivity)getActivity();
				mainActivity.setActionBarTitle(getArguments().getInt("title"));
			} catch (Resources.NotFoundException e){
				// suppress
			}

			// This branch sets details before message, unlike the String branch; each view still
			// reads its own key, so the order changes nothing.
			BrirotoHelpers.setTextAndVisibility((TextView)v.findViewById(R.id.additional_details), getArguments().getInt("additionalMessageDetails"));
			BrirotoHelpers.setTextAndVisibility((TextView)v.findViewById(R.id.message), getArguments().getInt("message"));
			BrirotoHelpers.setTextAndVisibility(button, getArguments().getInt("button"));
		}

		// set fonts
		((TextView) v.findViewById(R.id.message)).setTypeface(Auto.getAppTypeface());
		((TextView) v.findViewById(R.id.additional_details)).setTypeface(Auto.getAppTypeface());


		alertIcon = (ImageView) v.findViewById(R.id.alert_icon);
		try {
			// The icon is always read with getInt, whichever overload created the fragment.
			alertIcon.setBackgroundResource(getArguments().getInt("icon"));
		}
		catch (Resources.NotFoundException e) {
			// A missing drawable is logged and the icon view is hidden instead of showing an empty
			// space.
			Debug.ex(e, false);
			alertIcon.setVisibility(View.GONE);
		}

		try {
			final AutoMainActivity mainActivity = (AutoMainActivity)getActivity();
			// Navigation disabled here is re-enabled in onDestroyView. Any exception, including a
			// failed cast when the host is not AutoMainActivity, is swallowed so the alert still
			// shows.
			mainActivity.setEnableActionBarNav(false);
		}
		catch (Exception e) {
			// suppress exception
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			final AutoMainActivity mainActivity = (AutoMainActivity) getActivity();
			// Re-enables the navigation turned off in onCreateView; as there, a failure here is
			// ignored.
			mainActivity.setEnableActionBarNav(true);
		}
		catch (Exception e) {
			// suppress exception
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Dropping the reference keeps the fragment from holding on to a host it is no longer
		// attached to.
		mListener = null;
	}

	private ImageView alertIcon;

}
