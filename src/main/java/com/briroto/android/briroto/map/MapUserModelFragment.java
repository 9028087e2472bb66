/*
 * Keeps the user list and the active user for the map screen, fed by events from the RPC consumer.
 * The instance is retained, so userItems and activeUserItem outlive activity re-creation. onResume
 * registers for events and asks for users when the messenger is bound. eventsOccurred takes each
 * user-list reply, updates the proxy user manager, and rebuilds the item list when needed. onPause
 * unregisters. setActiveUser marks one item active and tells the listener, and with a Bosch
 * connection, picking the current user again offers navigation to that user.
 */
package com.briroto.android.briroto.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GArray;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.automode.MySpinActivity;
import com.briroto.android.briroto.automode.service.RpcDataRefreshManager;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.glympseproxy.ProxyUserManager;
import com.briroto.android.briroto.partners.bosch.BoschUtils;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GUserPrivate;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;
import java.util.Iterator;

public class MapUserModelFragment extends Fragment implements GEventListener
{
	
	/**
	 * Returns true if either list is null or if the old list is not exactly one longer than the
	 * new one. Each new user is first compared by id with the old entry one place later, then with
	 * the whole old list, and any new user not found makes the result true. Example: old [A,B,C]
	 * and new [B,C] gives false; new [C,D] gives true, since D is absent; a new list of the same
	 * length gives true.
	 */
	private boolean isUserListDifferent(GArray<GUser> oldList, GArray<GUser> newList)
	{
		boolean different = false;
		
		if(null != oldList && null != newList)
		{
			if(oldList.length() == newList.length() + 1)
			{
				for(int newIndex = 0; newIndex < newList.length(); newIndex++)
				{
					boolean userExists = false;
					GUser newUser = newList.at(newIndex);
					
					// An exception on the shifted comparison is ignored, and the full scan below
					// still runs.
					try {
						if(newUser.getId().equals(oldList.at(newIndex + 1).getId())) {
							userExists = true;
						}
					} catch(Exception e) {
						// Nothing
					}
					
					if(!userExists) {
						Iterator<GUser> it = oldList.iterator();
						while(it.hasNext()) {
							GUser oldUser = it.next();
							if(newUser.getId().equals(oldUser.getId())) {
								userExists = true;
								break;
							}
						}
					}

					if(!userExists) {
						different = true;
						break;
					}
				}
			}
			else
			{
				different = true;
			}
		}
		else
		{
			different = true;
		}
		
		return different;
	}
	
	public interface MapUserModelFragmentListener {
		public void onActiveUserChanged(AutoMapUserItem userItem);
		public void onDisplayUserDetails(AutoMapUserItem userItem);
		public void onUserListChanged(ArrayList<AutoMapUserItem> users);
		public void onUserLocationAvailable();
	}

	// User list items to display
	private ArrayList<AutoMapUserItem> userItems;
	
	// Active user
	private AutoMapUserItem activeUserItem;
	
	// Fragment listener
	private MapUserModelFragmentListener listener;
	
	/**
	 * Set each time users are requested, so the next user-list reply rebuilds the items even if
	 * the list has not changed.
	 */
	private boolean awaitingInitialUsers;
	
	public MapUserModelFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Reuses the same list object, so a reference already given to the listener stays current.
	 * Every item is created inactive, and a null user array gives an empty list.
	 */
	private void refreshUserItems()
	{
		if (userItems == null)
		{
			// Create list
			userItems = new ArrayList<>();
		}
		else
		{
			// Clear list
			userItems.clear();
		}
		
    	// Get collection of users
    	GArray<GUser> users = Auto.get().getMagicalBrirotoObject().getUserManager().getUsers();

    	//	Add the users to the array list we use to
    	//	back our list adapter.
    	for (GUser user : Helpers.emptyIfNull(users))
    	{
    		userItems.add(new AutoMapUserItem(user, false));
    	}

		// Notify user list changed
		listener.onUserListChanged(userItems);
	}
	
	public static MapUserModelFragment newInstance()
	{
		MapUserModelFragment fragment = new MapUserModelFragment();
		return fragment;
	}
	
	@Override
	public void eventsOccurred(GBriroto briroto, int type1, int type2, Object object)
	{
		// type1 and the bit flags in type2 choose the case. A type1 of 1 with the lowest bit set
		// asks for users, and a type1 of 2 carries either a user array (bit 0x10000) or a location
		// notice (bit 0x80000).
		if(1 == type1 && (type2 & 1) != 0) {
			awaitingInitialUsers = true;
			RpcMethods.getUsers(RpcMessenger.instance().getConsumer());
		}
		if(2 == type1) {
			if((0x10000 & type2) != 0) {
				GArray<GUser> users = (GArray<GUser>)object;
				ProxyUserManager proxyUserManager = 
						(ProxyUserManager)Auto.get().getMagicalBrirotoObject().getUserManager();
				// A reply that is not forced and does not differ still updates the manager's
				// users, but it does not rebuild the items or notify the listener.
				if(awaitingInitialUsers || isUserListDifferent(proxyUserManager.getUsers(), users)) {
					awaitingInitialUsers = false;
					proxyUserManager.updateUsers(users);
					refreshUserItems();
				} else {
					proxyUserManager.updateUsers(users);
					// No real change in the members, so the list is not rebuilt
				}
				RpcDataRefreshManager.instance().setWatchingMap(true);
			} else if ((0x80000 & type2) != 0) {
				listener.onUserLocationAvailable();
			}
		}
	}
	
	/**
	 * activeUserItem is set in onCreate, so this depends on onCreate having run.
	 */
	public GUser getActiveUser()
	{
		return activeUserItem.getUser();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		if (getParentFragment() != null && getParentFragment() instanceof MapUserModelFragmentListener)
		{
			listener = (MapUserModelFragmentListener)getParentFragment();
		}
		else if (activity instanceof MapUserModelFragmentListener)
		{
			listener = (MapUserModelFragmentListener)activity;
		}
		else
		{
			final String throwMessage;
			if (getParentFragment() != null)
			{
				throwMessage = activity.toString() + " or " + getParentFragment().toString() + " must implement MapUserModelFragmentListener";
			}
			else
			{
				throwMessage = activity.toString() + " must implement MapUserModelFragmentListener";
			}
			throw new ClassCastException(throwMessage);
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Because the instance is retained, onCreate runs once, and self becomes the first active
		// user.
		setRetainInstance(true);
		setActiveUser(Auto.get().getSelf());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		RpcDataRefreshManager.instance().setWatchingMap(false);
		// Pairs with the addListener in onResume, so no events arrive while paused.
		RpcMessenger.instance().getConsumer().removeListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		RpcMessenger.instance().getConsumer().addListener(this);
		if (RpcMessenger.instance().isBound()) {
			awaitingInitialUsers = true;
			RpcMethods.getUsers(RpcMessenger.instance().getConsumer());
		}
	}
	
	/**
	 * Replies with the list as it stands, even when empty, without fetching users.
	 */
	public void onUserListRequested()
	{
		
		if (userItems == null)
			userItems = new ArrayList<>();
		
		if (listener != null)
			listener.onUserListChanged(userItems);
				
	}
	
    public void setActiveUser(GUser user)
    {
    	// The dialog is offered only when the chosen user has the same id as the current active
    	// one and a Bosch connection exists.
    	if(null != activeUserItem && user != null && activeUserItem.getUser() != null && ((GUserPrivate)activeUserItem.getUser()).getId() != null
    			&& ((GUserPrivate)activeUserItem.getUser()).getId().equals(((GUserPrivate)user).getId())
				&& BoschUtils.isConnected()) {
			try {
				// No dialog is shown unless the SDK reports a navigation capability state of 0;
				// any exception here is swallowed.
				if(MySpinServerSDK.sharedInstance().getNavigationCapabilityState() == 0) {
					final GUser selectedUser = user;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					// Each button re-checks for null before starting navigation and ignores
					// failures. The destination button is added only when the user has an active
					// destination.
					alertDialogBuilder.setPositiveButton(String.format("%s's location", user.getNickname()), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							try {
								Location l = new Location("Location");
								if(null != selectedUser && null != selectedUser.getLocation()) {
									l.setLatitude(selectedUser.getLocation().getLatitude());
									l.setLongitude(selectedUser.getLocation().getLongitude());
									MySpinServerSDK.sharedInstance().initiateNavigationByLocation(l, selectedUser.getNickname());
								}
							} catch(final Exception e) {

							}
						}
					});
					if(user.getActive() != null && user.getActive().getDestination() != null) {
						alertDialogBuilder.setNeutralButton(String.format("%s's destination", user.getNickname()), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								try {
									Location l = new Location("Destination");
									if(null != selectedUser && null != selectedUser.getActive() && null != selectedUser.getActive().getDestination()) {
										l.setLatitude(selectedUser.getActive().getDestination().getLatitude());
										l.setLongitude(selectedUser.getActive().getDestination().getLongitude());
										MySpinServerSDK.sharedInstance().initiateNavigationByLocation(l, selectedUser.getNickname());
									}
								} catch(final Exception e) {

								}
							}
						});
					}
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.dismiss();
						}
					});
					alertDialogBuilder.setTitle(String.format("Navigate to %s?", user.getNickname()));
					AlertDialog alertDialog = alertDialogBuilder.create();
					// The dialog is registered with the activity (the cast assumes a
					// MySpinActivity) and with the SDK. A MySpinException is only logged, and the
					// dialog is still shown.
					try {
						((MySpinActivity)getActivity()).setCurrentDialog(alertDialog);
						MySpinServerSDK.sharedInstance().registerDialog(alertDialog);
					} catch (final MySpinException e) {
						Debug.log(4, e.getMessage());
					}
					alertDialog.show();
				}
			}catch(final Exception e) {

			}
		}
    	if(null != activeUserItem) {
			activeUserItem.setActive(false);
		}
		
		// A new active item is the fallback. If userItems holds the same user object (compared by
		// reference, not id), that item is used and marked active instead. A different object with
		// the same id keeps the new item.
		activeUserItem = new AutoMapUserItem(user, true);
		for(AutoMapUserItem userItem : Helpers.emptyIfNull(userItems)) {
			if(user == userItem.getUser()) {
				activeUserItem = userItem;
				userItem.setActive(true);
			}
		}

		// The listener is told about the change whether or not the dialog was shown.
		listener.onActiveUserChanged(activeUserItem);
    }	
}
