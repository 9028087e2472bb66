/*
 * Runs the auto-mode map screen, which holds a map child fragment and a user bar child fragment
 * and reports user choices to a host listener (a parent fragment or the activity). On each view,
 * onResume attaches the Briroto object to the map fragment, choosing the Bosch map provider when
 * connected, and keeps the map manager. When the map reports it is ready, onMapAvailable
 * configures the manager, adds a world layer and starts following the host's active user. When the
 * world layer's lock breaks, a recenter button appears, and tapping it turns following back on.
 * onDestroyView removes the children and clears the manager and layer, so the next onResume
 * attaches again.
 */
package com.briroto.android.briroto.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.controls.map.glympsemap.BrirotoMapFragment;
import com.briroto.android.controls.map.glympsemap.OnMapAvailableListener;
import com.briroto.android.core.CoreFactory;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.AutoMainActivity;
import com.briroto.android.briroto.glympseproxy.ProxyUserManager;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.briroto.partners.bosch.map.BrirotoMapViewBosch;
import com.briroto.android.map.GMapLayerWorld;
import com.briroto.android.map.GMapLayerWorldListener;
import com.briroto.android.map.GMapLockableLayer;
import com.briroto.android.map.GMapLockableLayerListener;
import com.briroto.android.map.GMapManager;
import com.briroto.android.map.MapConstants;
import com.briroto.android.map.MapFactory;
import com.briroto.android.map.MapRegion;

import java.util.ArrayList;

public class BrirotoViewerMapFragment extends Fragment implements OnMapAvailableListener, GMapLayerWorldListener,
												  BrirotoUserBarFragment.BrirotoUserBarFragmentListener,
												  GMapLockableLayerListener
{
	/**
	 * Walks the tree depth first and makes every descendant non-focusable, leaving the root as it
	 * is. Casting a view that is not a ViewGroup throws ClassCastException, which is caught and
	 * ends that branch, so leaf views stop the recursion.
	 */
	private void disableFocusRecursively(View view)
	{
		try
		{
			for(int ix = 0; ix < ((ViewGroup) view).getChildCount(); ix++)
			{
				View child = ((ViewGroup) view).getChildAt(ix);
				if (child != null)
				{
					child.setFocusable(false);
					disableFocusRecursively(child);
				}
			}
		}
		catch (ClassCastException e)
		{
        }
    }

	/**
	 * Callbacks the host must implement. getActiveUser is read when the map becomes available, to
	 * pick the user the world layer starts on.
	 */
	public interface BrirotoViewerMapFragmentListener
	{
		public void onUserListRequested();
		public void onUserSelected(GUser user);
		public GUser getActiveUser();
	}

	public static BrirotoViewerMapFragment newInstance()
	{
		BrirotoViewerMapFragment fragment = new BrirotoViewerMapFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	//	Fragments
	private BrirotoMapFragment mapFragment;
	private BrirotoUserBarFragment userBarFragment;
	/**
	 * Created in onMapAvailable and cleared in onDestroyView, so it is null before the map is
	 * ready; callers check for null before use.
	 */
	private GMapLayerWorld mapLayerWorld;
	/**
	 * A non-null value marks that the map fragment has already been attached for the current view,
	 * and onResume uses that to attach only once.
	 */
	private GMapManager mapManager;

	//	Button
	private ImageButton recenterButton;

	//	User Listener
	private BrirotoViewerMapFragmentListener listener;

	public BrirotoViewerMapFragment()
	{
		// Required empty public constructor
	}

	/*	BrirotoView - non-Fragment Methods	*/
	
	@Override
	public void lockWasBroken(GMapLockableLayer _lockableLayer)
	{
		// Shown only here; the recenter click hides it again once following is restored.
		recenterButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When another user becomes active, the self user's bubble is hidden through a style
	 * primitive, and it is shown again when self is active. Both branches then make the world
	 * layer's active user the chosen user. Nothing is styled before the layer exists.
	 */
	public void onActiveUserChanged(AutoMapUserItem userItem)
	{
		if(null != mapLayerWorld) {
			if(!userItem.getUser().isSelf()) {
				GPrimitive pOffSelf = CoreFactory.createPrimitive(2);
				pOffSelf.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), false);
				mapLayerWorld.setUserStyle(Auto.get().getSelf(), pOffSelf);
				mapLayerWorld.setActiveUser(userItem.getUser());
			} else {
				GPrimitive pOnSelf = CoreFactory.createPrimitive(2);
				pOnSelf.put(MapConstants.STYLE_USER_BUBBLE_VISIBLE_KEY(), true);
				mapLayerWorld.setUserStyle(Auto.get().getSelf(), pOnSelf);
				mapLayerWorld.setActiveUser(userItem.getUser());
			}
		}

		// Refresh the user bar when in touch mode
		View thisFragmentsView = getView();
		
		if (thisFragmentsView != null)
    	{
    		// The user bar list is refreshed only in touch mode and only when the bar exists.
    		if(thisFragmentsView.isInTouchMode() && (null != userBarFragment)) {
    			userBarFragment.refreshListView();
    		}
    	}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// The parent fragment is preferred over the activity. If neither implements the interface,
		// attaching fails with a ClassCastException that names both.
		if (getParentFragment() != null && getParentFragment() instanceof BrirotoViewerMapFragmentListener)
		{
			listener = (BrirotoViewerMapFragmentListener)getParentFragment();
		}
		else if (activity instanceof BrirotoViewerMapFragmentListener)
		{
			listener = (BrirotoViewerMapFragmentListener)activity;
		}
		else
		{
			final String throwMessage;
			if (getParentFragment() != null)
			{
				throwMessage = activity.toString() + " or " + getParentFragment().toString() + " must implement BrirotoViewerMapFragmentListener";
			}
			else
			{
				throwMessage = activity.toString() + " must implement BrirotoViewerMapFragmentListener";
			}
			throw new ClassCastException(throwMessage);
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.map_layout, container, false);
		
		// Find retained fragments
		mapFragment = (BrirotoMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
		// Child fragments found by tag were kept across re-creation. Only the missing ones are
		// created, and they are added in one transaction that is committed at the end of this
		// method.
		userBarFragment = (BrirotoUserBarFragment) getChildFragmentManager().findFragmentByTag("userBarFragment");

		// Create new fragment transaction
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// Create map section
		
		// Are we retaining the map?
		if (mapFragment == null)
		{
			mapFragment = new BrirotoMapFragment();
			// Only a new map fragment gets the listener here; onResume sets it on a kept one.
			mapFragment.setOnMapAvailableListener(this);
			transaction.replace(R.id.map_container, mapFragment, "mapFragment");
		}
		
		// Are we retaining the user bar?
        if(null == userBarFragment) {
            userBarFragment = BrirotoUserBarFragment.newInstance();
            transaction.replace(R.id.user_bar_container, userBarFragment, "userBarFragment");
        }
		
		GBriroto briroto = Auto.get().getMagicalBrirotoObject();

		if (briroto != null)
		{
			ProxyUserManager manager = (ProxyUserManager)briroto.getUserManager();

			// The loading layout is hidden only when the proxy user manager already has location
			// points; otherwise it stays visible. The cast assumes the user manager is a
			// ProxyUserManager.
			if (manager.hasAnyLocationPoints())
			{
				final LinearLayout loadingLayout = (LinearLayout)v.findViewById(R.id.loading_layout);
				if (loadingLayout != null)
					loadingLayout.setVisibility(View.GONE);		
			}
		}
		
		recenterButton = (ImageButton)v.findViewById(R.id.recenter_button);
		recenterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Follows the active user again, as the map did before the lock broke.
				recenterButton.setVisibility(View.GONE);
				if (null != mapLayerWorld) {
					mapLayerWorld.setFollowingMode(5);
				}
			}
		});

		final TextView loadingText = (TextView)v.findViewById(R.id.loading_text);
		loadingText.setTypeface(Auto.getAppTypefaceBold());
		
		// The cast assumes the host activity is an AutoMainActivity.
		AutoMainActivity autoMainActivity = (AutoMainActivity) getActivity();
		autoMainActivity.setActionBarTitle(R.string.briroto_auto_mode_title);
		
		transaction.commit();
		
		return v;
	}

	@Override
	public void onDestroyView()
	{
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.remove(mapFragment);
		transaction.remove(userBarFragment);
		// This can run after state has been saved, when a plain commit would throw an
		// IllegalStateException.
		transaction.commitAllowingStateLoss();
		// Clearing the manager makes the next onResume attach the map again on the new view.
		mapManager = null;
		mapLayerWorld = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	/*	OnMapAvailableListener Method	*/
	
	@Override
	public void onMapAvailable()
	{
		// let's disable focus on all views created in the local mapFragment
		View mapAreaView = (View) getView().findViewById(R.id.map_container);
		if(mapAreaView != null) {
			disableFocusRecursively(mapAreaView);
		}
		
    	//	Create the world layer and set up the manager
    	mapLayerWorld = MapFactory.createMapLayerWorld();
		// The layer reports user selection and lock changes back to this fragment.
		mapLayerWorld.setMapLayerWorldListener(this);
		mapLayerWorld.setMapLockableLayerListener(this);

    	// Providers that start at once call this from inside attachBriroto, before onResume has
    	// kept the manager, so it is taken from the map fragment here.
    	mapManager = mapFragment.getMapManager();
    	GPrimitive config = CoreFactory.createPrimitive(2);
    	// The map shows speed in miles per hour, and text size is set to 60.
    	config.put(MapConstants.CONFIGURATION_SPEED_KEY(), MapConstants.CONFIGURATION_SPEED_MPH());
    	config.put(MapConstants.CONFIGURATION_TEXT_SIZE_KEY(), 60L);
    	mapManager.setConfiguration(config);
    	mapManager.setFeatureEnabled(2, false);
    	mapManager.addMapLayer(mapLayerWorld);
    	// The initial view is the box between the two corner coordinates given here.
    	mapManager.setMapRegion(new MapRegion(37.229235, -122.420654, 37.667516, -121.772461));
    	// Relies on the listener still being attached; if it is null this throws a
    	// NullPointerException.
    	mapLayerWorld.setActiveUser(listener.getActiveUser());
    	mapLayerWorld.setFollowingMode(5);
    	// Sends an event carrying the self user through Auto once the map is set up.
    	Auto.get().spreadEvent(1, 2048, Auto.get().getSelf());
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
		// No map-available callback arrives while the fragment is paused; onResume sets the
		// listener again.
		mapFragment.setOnMapAvailableListener(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mapFragment.setOnMapAvailableListener(this);
		// The map provider and manager are set up once per view. When a Bosch connection exists, its
		// map view must be installed before attachBriroto.
		if(null == mapManager) {
			if(BoschUtils.isConnected()) {
				mapFragment.setMapProvider(BrirotoMapViewBosch.createMapView(getActivity()));
			}
			mapFragment.attachBriroto(Auto.get().getMagicalBrirotoObject());
			mapManager = mapFragment.getMapManager();
		}
	}

	public void onUserListChanged(ArrayList<AutoMapUserItem> users)
	{
		if(null != userBarFragment) {
			userBarFragment.setUserList(users);
		}
	}

	@Override
	public void onUserListRequested()
	{
		// The listener is null after onDetach, so these forwarders depend on the fragment being
		// attached.
		listener.onUserListRequested();
	}

	@Override
	public void onUserSelected(AutoMapUserItem userItem)
	{
		listener.onUserSelected(userItem.getUser());
	}

	/**
	 * Destination selection on the map is ignored.
	 */
	@Override
	public void userDestinationWasSelected(GMapLayerWorld _layerWorld, GUser _user) {

	}

	@Override
	public void userWasSelected(GMapLayerWorld _layerWorld, GUser _user) {
		listener.onUserSelected(_user);
	}
}
