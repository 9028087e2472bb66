/*
 * Runs the in-car screen flow by swapping fragments into a main container and a tab-button
 * container. It also relays between those fragments: most listener callbacks look up a fragment by
 * its tag and forward data to it only if it is attached. The start screen comes from an intent
 * extra, and back-stack depth decides whether the tab bar shows. Events from the core object and
 * the RPC consumer refresh the self user, the active tickets, the watching count and immersive
 * mode. A connectivity receiver registered in onResume and removed in onPause shows or dismisses a
 * full-screen alert tagged errorDialogFragment.
 */
package com.briroto.android.briroto.automode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.Auto;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.InviteBuilder;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.android.briroto.automode.service.RpcDatastore;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.briroto.controls.TimerControl;
import com.briroto.android.briroto.controls.TypefaceSpan;
import com.briroto.android.briroto.dialogs.FullScreenAlertFragment;
import com.briroto.android.briroto.glympseproxy.ProxyUserManager;
import com.briroto.android.briroto.map.AutoMapUserItem;
import com.briroto.android.briroto.map.BrirotoViewerMapFragment;
import com.briroto.android.briroto.map.MapUserModelFragment;
import com.briroto.android.briroto.partners.AutoState;
import com.briroto.android.briroto.request.BrirotoRequestHandlerFragment;
import com.briroto.android.briroto.request.GlympveInviteHandlerFragment;
import com.briroto.android.briroto.shortcuts.FavoritesModelFragment;
import com.briroto.android.briroto.ticket.TicketConfigurationError;
import com.briroto.android.briroto.ticket.TicketFragment;
import com.briroto.android.briroto.ticket.TicketOperationManagerFragment;
import com.briroto.android.briroto.ticket.operation.SettingsError;
import com.briroto.android.briroto.ticket.operation.TicketOperation;
import com.briroto.android.briroto.ticket.operation.TicketOperationError;
import com.briroto.android.briroto.ticket.operation.TicketOperationType;
import com.briroto.android.hal.GVector;
import com.briroto.android.hal.Helpers;
import com.briroto.android.lib.Debug;
import com.briroto.android.lib.GTicketPrivate;
import com.briroto.android.rpc.RpcMethods;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fragments never call each other directly; they call these listener methods, so the fragment tags
 * used below ("ticketFragment", "sendFragment", "mapModelFragment" and so on) are the contract
 * between them.
 */
public class AutoMainActivity extends MySpinActivity implements
		AutoMainMenuFragment.AutoMainMenuFragmentListener,
		GEventListener,
		AutoTabButtonsFragment.AutoTabButtonsFragmentListener,
		AutoRecipientsFragment.AutoSendPickerFragmentListener,
		TicketFragment.TicketFragmentListener,
		FullScreenAlertFragment.AutoFullScreenDialogFragmentListener,
        BrirotoRequestHandlerFragment.BrirotoRequestFragmentListener,
        AutoRequestFragment.AutoRequestFragmentListener,
        FavoritesModelFragment.ShortcutsModelFragmentListener,
        AutoRequestRecipientsModelFragment.AutoRequestRecipientsModelFragmentListener,
        AutoHistoryModelFragment.AutoHistoryModelFragmentListener,
        AutoSendBrirotoFragment.AutoSendBrirotoFragmentListener,
        MapUserModelFragment.MapUserModelFragmentListener,
        BrirotoViewerMapFragment.BrirotoViewerMapFragmentListener,
		AutoBrirotoConfigurationFragment.AutoBrirotoConfigurationFragmentListener,
		TicketOperationManagerFragment.TicketOperationManagerFragmentListener,
        TicketOperation.TicketOperationListener,
        GlympveInviteHandlerFragment.BrirotoInviteFragmentListener,
		AutoErrorDialogFragment.AutoErrorDialogFragmentListener {


	/**
	 * Name of the int extra read in onCreate; its value is one of the screen constants below, and
	 * a missing extra reads as 0, which falls to the default main-menu branch.
	 */
	public static final String INIT_SCREEN_KEY = "screenToStart";

	public static final int MAIN_MENU_SCREEN = 1;

	public static final int SEND_SCREEN = 2;

	public static final int MAP_SCREEN = 3;

    public static final int REQUEST_SCREEN = 4;   // used to indicate request action

	public static final String EXIT_AUTOMODE = "ExitAutoMode";

	/**
	 * Set in onCreateOptionsMenu; while it is null, refreshWatchingCount still computes the count
	 * but has nowhere to show it.
	 */
	private MenuItem watchingMenuItem;

    private TextView watchingView;

    /**
     * Records a failed install check so that a later successful onBrirotoChecked knows it must
     * start the RPC messenger and replace the error screen with the main menu.
     */
    private boolean brirotoCheckFailed;

    /**
     * Only onViewCountClicked reads this flag; setEnableActionBarNav is its only writer.
     */
    private boolean navigationEnabled = true;

	/**
	 * Created once in onCreate, registered in onResume and unregistered in onPause, so
	 * connectivity alerts only appear while the activity is in the foreground.
	 */
	private BroadcastReceiver connectivityReceiver;

	/**
	 * Non-null means a TimerControl is in knob mode: a DPAD_CENTER key-up toggles it in onKeyUp,
	 * and while it is set, onKeyDown turns Left, Right and Tab into knob turns instead of focus
	 * moves.
	 */
	private TimerControl focusedTimerControl = null;

	/**
	 * Returns 0 when the package is installed and some service answers the IPC intent, 2 when the
	 * package is missing, and 1 when it is installed but no service resolves. Non-zero results go
	 * to showErrorDialog and later come back as onErrorButtonClicked codes.
	 */
	private int checkBrirotoInstalled() {
		try {
			getPackageManager().getPackageInfo("com.briroto.android.briroto", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return 2;
		}
		Intent intent = new Intent("com.briroto.android.briroto.ipc.IpcProvider");
		List services = getPackageManager().queryIntentServices(intent, 0);
		if (services.size() == 0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Does nothing unless a fragment tagged errorDialogFragment exists. The two-entry check
	 * follows onBackPressed's rule: after this pop one entry remains, and at depth one the tab bar
	 * is shown. It therefore restores the tab bar that showInternetLostDialog hid.
	 */
	private void dismissErrorDialog() {
		if (getSupportFragmentManager().findFragmentByTag("errorDialogFragment") != null) {

			if (getSupportFragmentManager().getBackStackEntryCount() == 2) {
				findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			}

			getSupportFragmentManager().popBackStack();
		}
	}

    /**
     * The tag check keeps repeated no-network broadcasts from stacking alerts. The alert goes on
     * the back stack so that dismissErrorDialog can remove it with one pop.
     */
    private void showInternetLostDialog() {
        if (getSupportFragmentManager().findFragmentByTag("errorDialogFragment") == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            // Its positive button arrives in onPositiveButtonClicked with the tag
            // errorDialogFragment, which finishes the activity.
            tx.add(R.id.main_container, FullScreenAlertFragment.newInstance(null,
                    getString(R.string.internet_lost),
                    getString(R.string.app_will_resume),
                    getString(R.string.exit_briroto),
                    R.drawable.ic_briroto_logo), "errorDialogFragment");
            tx.addToBackStack(null).commit();

            findViewById(R.id.tab_container).setVisibility(View.GONE);
        }
    }

	/**
	 * Puts the Briroto application into immersive mode (hides the system bars)
	 */
	@SuppressLint("InlinedApi")
	private void enterImmersiveMode() {
		// Starts at 0, so below Jelly Bean the call at the end clears every flag and hides
		// nothing.
		int uiOptions = 0;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Sticky immersive mode is only available from KitKat, so older devices get the plain
			// hide flags.
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);

	}

	/**
	 * Exits the immersive mode.
	 */
	private void exitImmersiveMode() {
		// From Jelly Bean the layout-fullscreen flag is kept while the bars become visible, so the
		// content stays laid out behind the status bar. Older versions fall back to VISIBLE.
		int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	/**
	 * Replaces whatever fills the main container and hides the tab bar, without a back-stack
	 * entry. The same errorDialogFragment tag as the internet-lost alert means dismissErrorDialog
	 * and onPositiveButtonClicked act on this screen too.
	 */
	private void showErrorDialog(int errorCode) {
		FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
		tx.replace(R.id.main_container, AutoErrorDialogFragment.newInstance(errorCode), "errorDialogFragment");
        findViewById(R.id.tab_container).setVisibility(View.GONE);
		tx.commit();
	}

	private void refreshWatchingCount() {
        // emptyIfNull lets a null ticket list, or a ticket with no invites, count as zero. For
        // example, one ticket with invites viewing 2 and 0 and another with one invite viewing 3
        // give a count of 5.
        Iterator iterator = Helpers.emptyIfNull(RpcDatastore.instance().getActiveTickets()).iterator();
		int count = 0;
		while (iterator.hasNext()) {
			GTicket ticket = (GTicket)iterator.next();
            Iterator inviteIter = Helpers.emptyIfNull(ticket.getInvites()).iterator();
            while (inviteIter.hasNext()) {
                GInvite invite = (GInvite)inviteIter.next();
                count += invite.getViewing();
            }
		}

        // watchingMenuItem is null until the menu is created or when the layout lacks the item,
        // in which case there is nothing to update.
        if (watchingMenuItem == null) {
            return;
        }
        // This is the TextView that onCreateOptionsMenu installed as the item's action view.
        TextView textView = (TextView)MenuItemCompat.getActionView(watchingMenuItem);
        textView.setText(String.format(getString(R.string.watching_notification), count));
	}

	/**
	 * Runs after the superclass check. A failure shows the error screen and sets the flag. Success
	 * only does extra work on the transition from a failed state: it starts the RPC messenger and
	 * replaces the error screen with the main menu.
	 */
	@Override
	protected void onBrirotoChecked() {
		super.onBrirotoChecked();
		int reason = checkBrirotoInstalled();
		if (reason != 0) {
			showErrorDialog(reason);
			brirotoCheckFailed = true;
			return;
		}

		if (brirotoCheckFailed) {
			brirotoCheckFailed = false;

			//Start the IPC service
			RpcMessenger.instance().start(this);

			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.replace(R.id.main_container, AutoMainMenuFragment.newInstance(), "mainMenuFragment");
            findViewById(R.id.tab_container).setVisibility(View.GONE);
			tx.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks up the car-mode
        // style.
        setTheme(R.style.BrirotoTheme_CarMode);
		setContentView(R.layout.auto_mode_container_layout);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                R.color.briroto_brand_auto_mode_action_bar_background)));

		setAllowUseWhileDriving(true);

		AutoState.createInstance(this);
		AutoState.getInstance().setAutoMode(true);

        brirotoCheckFailed = false;

		// The start screen is only built on a fresh launch. On recreation the fragment manager
		// restores the fragments, and only the tab-bar visibility saved in onSaveInstanceState is
		// reapplied.
		if (savedInstanceState == null) {


			int initScreen;
			initScreen = getIntent().getIntExtra(INIT_SCREEN_KEY, 0);

			switch (initScreen) {
			case MAIN_MENU_SCREEN:
				onReturnToMenuClicked();
				break;
			case SEND_SCREEN:
				onSendMenuItemClicked();
				break;
			case MAP_SCREEN:
				onMapClicked();
				break;
			case REQUEST_SCREEN:
				onRequestClicked();
				break;
			// The container is still empty here, so the main menu is added rather than replaced
			// and sits outside the back stack. A headless invite handler is added as well; only
			// this branch adds it, and the MAIN_MENU_SCREEN branch does not.
			default:
				FragmentManager fmgr = getSupportFragmentManager();
				FragmentTransaction tx = fmgr.beginTransaction();
				tx.add(R.id.main_container, AutoMainMenuFragment.newInstance(), "mainMenuFragment");
                findViewById(R.id.tab_container).setVisibility(View.GONE);
				tx.commit();

				fmgr = getSupportFragmentManager();
				tx = fmgr.beginTransaction();
				tx.add(GlympveInviteHandlerFragment.newInstance(), "inviteFragment");
				tx.commit();

			}
		} else {
            // Falls back to GONE when the key is absent from the bundle.
            findViewById(R.id.tab_container).setVisibility(
                    savedInstanceState.getInt("tabFragmentVisiblity", View.GONE));
		}

		// add listener
		Auto.get().getMagicalBrirotoObject().addListener(this);
		RpcMessenger.instance().getConsumer().addListener(this);

		connectivityReceiver = new ConnectivityReceiver(this);
	}

	/**
	 * Reacts to each connectivity broadcast: with no active network it raises the internet-lost
	 * alert, otherwise it dismisses any errorDialogFragment. Nothing happens when the connectivity
	 * service cannot be obtained.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {

		private AutoMainActivity activity;

		public ConnectivityReceiver(AutoMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				if (cm.getActiveNetworkInfo() == null) {
					activity.showInternetLostDialog();
				} else {
					// dismissErrorDialog checks only the tag, so a network-restored broadcast also
					// removes an install-error screen shown by showErrorDialog.
					activity.dismissErrorDialog();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.auto_main, menu);
        // Both the broadcasting icon and the watching counter send clicks to onViewCountClicked,
        // which opens the view-count screen.
        broadcastMenuItem = menu.findItem(R.id.menuitem_broadcasting);
        if (broadcastMenuItem != null){
            ImageView actionView = (ImageView) getLayoutInflater().inflate(R.layout.actionview_broadcasting, null);
            MenuItemCompat.setActionView(broadcastMenuItem, actionView);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewCountClicked();
                }
            });
        }
		watchingMenuItem = menu.findItem(R.id.broadcasting_menu_item);
		if (watchingMenuItem != null) {
            watchingView = (TextView)getLayoutInflater().inflate(R.layout.actionview_watching, null);
            watchingView.setTypeface(Auto.getAppTypefaceBold());
			MenuItemCompat.setActionView(watchingMenuItem, watchingView);
            watchingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onViewCountClicked();
				}
			});

            // When the menu is built outside touch mode (key or knob navigation), the counter is
            // made focusable so it can be reached. onKeyDown keeps this setting in step with later
            // mode changes.
            if(!watchingView.isInTouchMode())
                watchingView.setFocusableInTouchMode(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both listeners added in onCreate are removed here.
		Auto.get().getMagicalBrirotoObject().removeListener(this);
		RpcMessenger.instance().getConsumer().removeListener(this);
	}

	/**
	 * Each bit is tested in its own if block, so a single event can trigger several of the actions
	 * below. data is cast to a different type depending on which bit is set.
	 */
	@Override
	public void eventsOccurred(GBriroto briroto, int type, int code, Object data) {

		// type 1: state and detail changes of the core
		if (1 == type) {
			// Any bit inside the 0x1f000 mask rebuilds the options menu, which runs
			// onPrepareOptionsMenu and so refreshes the watching count and the broadcast icon.
			if (0 != (code & 0x1f000)) {
				supportInvalidateOptionsMenu();
			}
		}

		if (1 == type) {
			// Bit 1 sends the same pair of requests that onResume sends when the messenger is
			// bound: the self user and the recent tickets.
			if ((code & 1) != 0) {
				RpcMethods.getSelfUser(RpcMessenger.instance().getConsumer());
				RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
			}
		}

		// type 2: responses from the helper service
		if (2 == type) {
			// Bit 0x100000 shows error dialog 1, the same code onBrirotoChecked uses when the IPC
			// service cannot be found.
			if ((code & 0x100000) != 0) {
				showErrorDialog(1);
			}

			if (0 != (code & 0x80)) {
				// The cast assumes the core object's user manager is a ProxyUserManager; data
				// carries the self user for this bit.
				ProxyUserManager userManager = (ProxyUserManager) Auto.get().getMagicalBrirotoObject().getUserManager();
				GUser self = (GUser) data;
				userManager.updateSelf(self);
			}

			if (0 != (code & 0x800)) {
				GVector<GTicket> ticketList = (GVector<GTicket>) data;

				// don't process the returned tickets unless they have a summary. If there is no summary and there are more than 0 recipients then the activity
				// feed hasn't completely loaded yet

				if (AutoHistoryModelFragment.hasStats(ticketList) || ticketList.length() == 0)
				{
					// An empty vector is always accepted, which clears the active tickets and
					// drops the watching count to 0.
					RpcDatastore.instance().setActiveTickets(ticketList);
					refreshWatchingCount();
				}

			}
		}


		// type 301: the mirror link connection changed
		if (301 == type) {
			// data is a Boolean connection flag here. onResume makes the same choice from Auto's
			// stored status, so the mode is restored after a pause.
			if ((code & 1) != 0) {
				boolean hasDrabeFenConnection = (Boolean) data;
				if (hasDrabeFenConnection) {
					enterImmersiveMode();
				} else {
					exitImmersiveMode();
				}
			}
		}

	}


    /**
     * Prefers the map model fragment's selected user and falls back to the self user when the map
     * flow is not attached.
     */
    @Override
    public GUser getActiveUser() {
        MapUserModelFragment userModelFragment = (MapUserModelFragment) getSupportFragmentManager()
                .findFragmentByTag("mapModelFragment");
        if (userModelFragment != null) {
            return userModelFragment.getActiveUser();
        } else {
            return Auto.get().getSelf();
        }
    }

	@Override
	public void onActiveUserChanged(AutoMapUserItem activeUser) {
        BrirotoViewerMapFragment mapFragment = (BrirotoViewerMapFragment)
                getSupportFragmentManager().findFragmentByTag("mapFragment");
        if (mapFragment != null) {
            mapFragment.onActiveUserChanged(activeUser);
        }
	}


	/**
	 * Forwarded only while both the configurator and the ticket fragment exist, which is the
	 * send-configuration flow that onTicketSelected sets up.
	 */
	@Override
	public void onAllowedOperationsChanged(ArrayList<TicketOperationType> allowedOperations) {
		AutoSendBrirotoFragment configurator = (AutoSendBrirotoFragment)
				getSupportFragmentManager().findFragmentByTag("sendConfiguratorFragment");
		TicketFragment ticketFragment = (TicketFragment)
				getSupportFragmentManager().findFragmentByTag("ticketFragment");
		if (configurator != null && ticketFragment != null) {
			configurator.onAllowedOperationsChanged(allowedOperations);
		}
	}


	/**
	 * After the default pop, the tab bar follows the remaining depth: 0 means the main menu, so it
	 * is hidden, and 1 means a tabbed screen, so it is shown. Deeper stacks are left as they are.
	 * For example, map plus an invite alert gives depth 2, and Back leaves depth 1 with the tab
	 * bar shown.
	 */
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
            findViewById(R.id.tab_container).setVisibility(View.GONE);
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onCallLogListChanged(ArrayList<AutoRecipientListItem> callLog) {
		// The request screen is registered under the tag recipientsFragment by onRequestClicked.
		AutoRequestFragment initRequestFragment = (AutoRequestFragment) getSupportFragmentManager().findFragmentByTag("recipientsFragment");
        FragmentManager fm =  getSupportFragmentManager();
        fm.getFragments();

        if(initRequestFragment != null ){
            initRequestFragment.onCallLogListChanged(callLog);
        }
	}

	@Override
	public void onChangeGroupClicked() {

	}

	/**
	 * Paired with the registration in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		//unregister receiver for connectivity changes
		unregisterReceiver(connectivityReceiver);
	}


	/**
	 * Dispatches on the tag of the full-screen alert whose button was pressed. The invite and
	 * request branches use the pending user ticket that onInviteReceived or onRequestReceived
	 * stored on Auto.
	 */
	@Override
	public void onPositiveButtonClicked(String fragmentTag) {
		if (fragmentTag.equals("inviteConfirmationDialogFragment")) {
			RpcMethods.responseToTicketInvite(RpcMessenger.instance().getConsumer(),
					Auto.get()._pendingInvite, true);
            FragmentManager fmgr = getSupportFragmentManager();
            // The whole stack is cleared before the map is opened, so the map screen becomes the
            // only back-stack entry.
            fmgr.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            onMapClicked();
		} else if (fragmentTag.equals("requestReceivedDialogFragment")) {
			GTicketPrivate ticket = (GTicketPrivate) Auto.get()._pendingRequest.getTicket();
			// The id is cleared so the ticket is not sent under the id of the request ticket it
			// came from.
			ticket.setId(null);
			RpcMethods.sendTicket(RpcMessenger.instance().getConsumer(), ticket);
			FragmentManager tx = getSupportFragmentManager();
			tx.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else if (fragmentTag.equals("errorDialogFragment")) {
			finish();
		} else {
			// This covers the confirmation alerts, such as the send, add-15, expire and request
			// confirmations, which all lead back to the main menu.
			onReturnToMenuClicked();
		}
	}


	@Override
	public void onReturnToMenuClicked() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// pop off any sub-fragments
		fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // hide the tab buttons
        findViewById(R.id.tab_container).setVisibility(View.GONE);
		// replace status fragment with main menu
		FragmentTransaction t1 = fragmentManager
				.beginTransaction();
		t1.replace(R.id.main_container, AutoMainMenuFragment.newInstance(), "mainMenuFragment");
		t1.commit();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

        refreshWatchingCount();

        // The broadcast icon is shown whenever at least one active ticket exists.
        updateBroadcastIcon(RpcDatastore.instance().getActiveTickets().length() > 0);

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onRecentlyUsedListChanged(ArrayList<AutoRecipientListItem> recentlyUsedList) {
		AutoRequestFragment autoRequestFragment = (AutoRequestFragment) getSupportFragmentManager().findFragmentByTag("recipientsFragment");

		if(autoRequestFragment != null){
			autoRequestFragment.onRecentlyUsedListChanged(recentlyUsedList);
		}
	}


	/**
	 * Wraps the single chosen recipient in a one-element list and asks the request handler for
	 * confirmation. Nothing happens if onRequestClicked has not attached the handler.
	 */
	@Override
	public void onRecipientSelectedForRequest(AutoRecipientListItem recipient) {
		BrirotoRequestHandlerFragment fragment = (BrirotoRequestHandlerFragment) getSupportFragmentManager()
				.findFragmentByTag("requestFragment");
		if (fragment != null) {
			ArrayList<InviteBuilder> requestRecipients = new ArrayList<InviteBuilder>();
			requestRecipients.add(recipient.getInvite());
			fragment.setRecipientsToSendRequest(requestRecipients);
			fragment.onRequestConfirmation();
		}
	}


	@Override
	public void onRequestClicked() {
		FragmentManager fmgr = getSupportFragmentManager();
		// The two headless fragments, the request screen and the tab buttons all share one
		// back-stack entry, so a single pop removes all of them together.
		FragmentTransaction tx = fmgr.beginTransaction();
		tx.add(BrirotoRequestHandlerFragment.newInstance(), "requestFragment");
		tx.add(AutoRequestRecipientsModelFragment.newInstance(), "recipientModelFragment");
		tx.replace(R.id.main_container, AutoRequestFragment.newInstance(), "recipientsFragment");
        tx.add(R.id.tab_container, AutoTabButtonsFragment.newInstance(), "tabFragment");
		tx.addToBackStack(null).commit();
        findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
	}


	@Override
	public void onRequestFailed(GTicket request) {

		GInvite recipient = (GInvite) request.getInvites().at(0);
		// Shows the first invite's name, or its address when the name is empty. Unlike
		// onRequestSent, this alert is not put on the back stack.
		String recipientIdentifier = TextUtils.isEmpty(recipient.getName()) ? recipient.getAddress() :
				recipient.getName();

        FullScreenAlertFragment fullScreenAlertFragment = FullScreenAlertFragment.newInstance(getString(R.string.share_prompt_title),
                getString(R.string.share_prompt_title),
                String.format(getString(R.string.briroto_auto_mode_send_request_failed_message), recipientIdentifier), getString(R.string.dialog_acknowledgement),
                R.drawable.ic_briroto_logo);

		getSupportFragmentManager().beginTransaction().add(R.id.main_container, fullScreenAlertFragment,
				"requestConfirmationDialogFragment").commit();
		findViewById(R.id.tab_container).setVisibility(View.GONE);
	}

	@Override
	public void onRequestReceived(final GUserTicket userTicket) {

        GUser user = userTicket.getUser();

		// Stored so that the positive button of the alert, tagged requestReceivedDialogFragment,
		// can send the request's ticket back.
		Auto.get()._pendingRequest = userTicket;

        String fromText;
        // Without a nickname, the first invite's address names the sender.
        if (user.getNickname() != null) {
            fromText = user.getNickname();
        } else {
            GInvite invite = (GInvite) userTicket.getTicket().getInvites().at(0);
            fromText = invite.getAddress();
        }

        FullScreenAlertFragment frag = FullScreenAlertFragment.newInstance(
                getString(R.string.briroto_auto_mode_title),
                getString(R.string.share_prompt_title),  // top widget title
                String.format(getString(R.string.share_prompt_briroto_user_1s) + " " +
                        getString(R.string.share_prompt_requested_location), fromText), // middle text
                getString(R.string.main_send_briroto),  // bottom button
                R.drawable.ic_briroto_logo  // briroto logo
        );
		FragmentManager fmgr = getSupportFragmentManager();
		FragmentTransaction tx = fmgr.beginTransaction();

		tx.add(R.id.main_container, frag, "requestReceivedDialogFragment");
		tx.addToBackStack(null).commit();
		findViewById(R.id.tab_container).setVisibility(View.GONE);
	}


	@Override
	public void onRequestSent(GTicket request) {
		GInvite recipientInvite = (GInvite) request.getInvites().at(0);
		StringBuilder recipient = new StringBuilder();

		// Builds "name: address" when a name exists, otherwise the address alone; for example,
		// name Ann and address 123 give "Ann: 123".
		if (!TextUtils.isEmpty(recipientInvite.getName())) {
			recipient.append(recipientInvite.getName()).append(": ").append(recipientInvite.getAddress());
		} else {
			recipient.append(recipientInvite.getAddress());
		}

        FullScreenAlertFragment fullScreenAlertFragment = FullScreenAlertFragment.newInstance(getString(R.string.share_prompt_title),
                getString(R.string.success),
                String.format(getString(R.string.briroto_auto_mode_send_request_confirmation_message), recipient.toString()), getString(R.string.dialog_acknowledgement),
                R.drawable.ic_briroto_logo);

        getSupportFragmentManager().beginTransaction().add(R.id.main_container, fullScreenAlertFragment,
				"requestConfirmationDialogFragment").addToBackStack(null).commit();
		findViewById(R.id.tab_container).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//register receiver for connectivity changes
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, intentFilter);

		// The refresh requests go through the consumer, so they are only sent once the messenger
		// is bound. Replies arrive in eventsOccurred.
		if (RpcMessenger.instance().isBound()) {
			RpcMethods.getSelfUser(RpcMessenger.instance().getConsumer());
			RpcMethods.getRecentTickets(RpcMessenger.instance().getConsumer(), false, true);
		}

		if (Auto.get().getDrabeFenConnectionStatus()) {
			enterImmersiveMode();
		} else {
			exitImmersiveMode();
		}

        // The default and sans-serif typefaces are replaced again on every resume.
        Auto.replaceFont("DEFAULT", Typeface.createFromAsset(Auto.get().getAssets(), "Roboto-Regular.ttf"));
        Auto.replaceFont("SANS_SERIF", Typeface.createFromAsset(Auto.get().getAssets(), "Roboto-Regular.ttf"));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        // Read back in onCreate when the activity is recreated.
        outState.putInt("tabFragmentVisiblity", findViewById(R.id.tab_container).getVisibility());
	}

	@Override
	public void onSendMenuItemClicked() {
		FragmentManager fmgr = getSupportFragmentManager();
		// Like onRequestClicked, this is one back-stack entry holding the favorites and history
		// models, the tab buttons and the recipients screen.
		FragmentTransaction tx = fmgr.beginTransaction();
		tx.add(FavoritesModelFragment.newInstance(), "favoritesModelFragment");
		tx.add(AutoHistoryModelFragment.newInstance(), "historyModelFragment");
        tx.add(R.id.tab_container, AutoTabButtonsFragment.newInstance(), "tabFragment");
		tx.replace(R.id.main_container, AutoRecipientsFragment.newInstance(), "sendFragment");
		tx.addToBackStack(null).commit();

        findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
	}

	@Override
	public void onTicketBuilderNotFound() {
		// Only logs; the screen does not change.
		Debug.ex("Unable to proceed with send in auto mode; ticket was not found.", true);
	}

	@Override
	public void onTicketSelected(TicketBuilder ticketBuilder) {
		FragmentManager fmgr = getSupportFragmentManager();
		FragmentTransaction tx = fmgr.beginTransaction();
		/*
		 * Create all the fragments needed to preconfigure the ticket and pass
		 * those items into our new forward facing configuration fragment
		 */
		TicketFragment ticketFragment = TicketFragment.newInstance(ticketBuilder);
		TicketOperationManagerFragment ticketOperationFragment =
				TicketOperationManagerFragment.newInstance(ticketBuilder);

		// The ticket and operation fragments are headless and are committed without a back-stack
		// entry, so popping the configurator does not remove them.
		tx.add(ticketFragment, "ticketFragment");
		tx.add(ticketOperationFragment, "ticketOperationFragment").commit();
		// Runs the commit synchronously so that both fragments are attached before their items,
		// operations and duration are read for the configurator below.
		fmgr.executePendingTransactions();

		tx = fmgr.beginTransaction();
		tx.replace(R.id.main_container,
				AutoSendBrirotoFragment.newInstance(ticketFragment.getConfigurableTicketItems(), ticketOperationFragment.getOperations(), ticketFragment.getDurationInMillis()),
				"sendConfiguratorFragment");

        findViewById(R.id.tab_container).setVisibility(View.GONE);
		// The configurator is pushed under the name sendBackstack with the tab bar hidden.
		tx.addToBackStack("sendBackstack").commit();

	}

	@Override
	public void onTicketChanged() {

		// Pulls the ticket fragment's current configurable items into the configurator after each
		// ticket change.
		AutoSendBrirotoFragment configurationFragment = (AutoSendBrirotoFragment)
				getSupportFragmentManager().findFragmentByTag("sendConfiguratorFragment");
		TicketFragment ticketFragment = (TicketFragment)
				getSupportFragmentManager().findFragmentByTag("ticketFragment");

		if (configurationFragment != null && ticketFragment != null) {
			configurationFragment.onConfigurableItemsChanged(ticketFragment.getConfigurableTicketItems());
		}
	}

	@Override
	public void onDurationChanged(long duration) {
		// Sends a duration chosen in the configurator back into the ticket being built.
		TicketFragment ticketFragment = (TicketFragment)
				getSupportFragmentManager().findFragmentByTag("ticketFragment");
		if (ticketFragment != null) {
			ticketFragment.setDuration(duration);
		}
	}

	@Override
	public void onUserListChanged(ArrayList<AutoMapUserItem> userList) {
        BrirotoViewerMapFragment mapFragment = (BrirotoViewerMapFragment) getSupportFragmentManager().
                findFragmentByTag("mapFragment");
        if (mapFragment != null) {
            mapFragment.onUserListChanged(userList);
        }
	}


    @Override
    public void onFavoritesChanged(ArrayList<TicketListItem> favoritesList) {
        AutoRecipientsFragment sendFragment = (AutoRecipientsFragment)getSupportFragmentManager().findFragmentByTag("sendFragment");
        if (sendFragment != null) {
            sendFragment.onFavoritesListChanged(favoritesList);
        }
    }


	@Override
	public void onUserSelected(GUser user) {
		// Has no effect unless the map flow has attached its model fragment.
		MapUserModelFragment modelFragment = (MapUserModelFragment) getSupportFragmentManager()
				.findFragmentByTag("mapModelFragment");
		if (modelFragment != null) {
			modelFragment.setActiveUser(user);
		}
	}

	@Override
	public void onMapClicked() {
		FragmentManager fmgr = getSupportFragmentManager();
		FragmentTransaction tx = fmgr.beginTransaction();
		tx.add(MapUserModelFragment.newInstance(), "mapModelFragment");
		tx.replace(R.id.main_container, BrirotoViewerMapFragment.newInstance(), "mapFragment");
		tx.add(R.id.tab_container, AutoTabButtonsFragment.newInstance(), "tabFragment");
		// commitAllowingStateLoss lets this run even after state has been saved; the transaction
		// is then missing from the saved state.
		tx.addToBackStack(null).commitAllowingStateLoss();

        findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
	}



	@Override
	public List<InviteBuilder> getInvites() {
		TicketFragment ticketFragment = (TicketFragment)
				getSupportFragmentManager().findFragmentByTag("ticketFragment");
		if (ticketFragment != null) {
			return ticketFragment.getInvites();
		}
		// Returns null when no ticket is being configured.
		return null;
	}

	@Override
	public void onHistoryListChanged(ArrayList<TicketListItem> historyList) {
		AutoRecipientsFragment sendFragment = (AutoRecipientsFragment)
				getSupportFragmentManager().findFragmentByTag("sendFragment");
		if (sendFragment != null) {
            sendFragment.onHistoryListChanged(historyList);
		}
	}

	@Override
	public void onHistoryListRequested() {
		// Only attached after onSendMenuItemClicked; otherwise the request is dropped.
		AutoHistoryModelFragment historyModelFragment = (AutoHistoryModelFragment)
				getSupportFragmentManager().findFragmentByTag("historyModelFragment");
		if (historyModelFragment != null) {
			historyModelFragment.onHistoryListRequested();
		}
	}

    @Override
    public void onFavoritesListRequested() {
        FavoritesModelFragment favoritesFragment = (FavoritesModelFragment)
                getSupportFragmentManager().findFragmentByTag("favoritesModelFragment");
        if (favoritesFragment != null) {
            favoritesFragment.onFavoritesRequested();
        }
    }

	@Override
	public void onUserListRequested() {
		MapUserModelFragment modelFragment = (MapUserModelFragment)
				getSupportFragmentManager().findFragmentByTag("mapModelFragment");
		if (modelFragment != null) {
			modelFragment.onUserListRequested();
		}
	}


    @Override
    public void onUserLocationAvailable() {
        // The loading layout is optional in the current layout, so it is hidden only if it is
        // found.
        LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        if (loadingLayout != null) {
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }

	public void onViewCountClicked() {
		// Unlike the other screens, the tab fragment is replaced rather than added here. The whole
		// change is skipped while setEnableActionBarNav(false) is in effect.
		if (navigationEnabled) {
            FragmentManager fmgr = getSupportFragmentManager();
            FragmentTransaction tx = fmgr.beginTransaction();
            tx.replace(R.id.main_container, BrirotoViewCountFragment.newInstance(), "viewCountFragment");
            tx.replace(R.id.tab_container, AutoTabButtonsFragment.newInstance(), "tabFragment");
            tx.addToBackStack(null).commitAllowingStateLoss();

            findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Set the ActionBar title. A custom Font will be applied to the ActionBar title.
	 *
	 * @param resId The string resource who's value will be displayed in the ActionBar title.
	 */
	public void setActionBarTitle(int resId) {
		setActionBarTitle(getString(resId));
	}

	/**
	 * Set the ActionBar title. Font will be applied.
	 */
	public void setActionBarTitle(String message) {
		// A null message leaves the current title unchanged.
		if (message == null) {
			return;
		}
		// Any exception from creating the span or setting the title is swallowed, and the previous
		// title stays.
		try {
			SpannableString spannableString = new SpannableString(message);
			TypefaceSpan typefaceSpan = new TypefaceSpan(this, "Roboto-Regular.ttf");
			spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			ActionBar ab = getSupportActionBar();
			ab.setTitle(spannableString);
		} catch (Exception e) {
        }
	}

	/**
	 * Enable or disable nav buttons to change view
	 *
	 * @param enabled If false, disables changing fragments (except error dialogs)
	 */
	public void setEnableActionBarNav(boolean enabled) {
		navigationEnabled = enabled;
	}

    @Override
    public void onFlightModeChanged(boolean isFlightModeOn) {
    }

	@Override
	public void onCriticalIntentError(String message) {
	}

	@Override
	public void onTicketInitialized(TicketBuilder ticketBuilder) {
	}


	@Override
	public void onOperationsInitialized() {
	}

	@Override
	public void onOperationProcessing(TicketOperationType ticketOperation) {

	}

	@Override
	public void onOperationCompleted(TicketOperationType ticketOperation, GTicket ticket) {

		// Each confirmation branch first clears the back stack synchronously and then pushes a
		// full-screen alert; the alert's button reaches the default branch of
		// onPositiveButtonClicked and returns to the menu. Operation types not listed here do
		// nothing.
		switch (ticketOperation) {
			case ADD_15:
                // The remaining time is the expire time minus the datastore's current time. For
                // example, values 1,900,000 and 1,000,000 format a difference of 900,000.
                String extraDetails = String.format(getString(R.string.briroto_auto_mode_add_fifteen_confirmation_details),
                        BrirotoHelpers.getPrettyDurationString(ticket.getExpireTime() - RpcDatastore.instance().getBrirotoTime()));
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().add(R.id.main_container,
					FullScreenAlertFragment.newInstance(getString(R.string.briroto_auto_mode_add_fifteen_confirmation_title),
						getString(R.string.briroto_auto_mode_add_fifteen_confirmation_message),
						extraDetails,
						getString(R.string.dialog_acknowledgement),
						R.drawable.ic_briroto_logo), "add15ConfirmationDialogFragment").addToBackStack(null).commit();
				break;
			case EXPIRE:
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().add(R.id.main_container,
					FullScreenAlertFragment.newInstance(R.string.briroto_auto_mode_expire_confirmation_title,
						R.string.briroto_auto_mode_expire_confirmation_message,
						R.string.briroto_auto_mode_expire_confirmation_details,
						R.string.dialog_acknowledgement,
						R.drawable.ic_briroto_logo), "expireConfirmationDialogFragment").addToBackStack(null).commit();
				break;
			case RESEND:
			case SEND_FAVORITE:
			case SEND_NEW:
                // The three send variants share one confirmation, which shows the ticket's full
                // duration rather than the time remaining.
                String details = String.format(getString(R.string.briroto_auto_mode_send_confirmation_details),
                        BrirotoHelpers.getPrettyDurationString(ticket.getDuration()));
                getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportFragmentManager().beginTransaction().add(R.id.main_container,
					FullScreenAlertFragment.newInstance(getString(R.string.briroto_auto_mode_send_confirmation_title),
						getString(R.string.briroto_auto_mode_send_confirmation_message),
						details,
						getString(R.string.dialog_acknowledgement),
						R.drawable.ic_briroto_logo), "sendConfirmationDialogFragment").addToBackStack(null).commit();
				break;
			case CANCEL:
				// Cancelling drops only the configurator entry and brings the tab bar back.
				getSupportFragmentManager().popBackStack();
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
				break;

		}
	}

	@Override
	public void onOperationFailed(TicketOperationType ticketOperation, TicketOperationError error) {

	}

	@Override
	public void onOperationFailed(TicketOperationType ticketOperation, TicketConfigurationError error) {

	}

	@Override
	public void onOperationFailed(TicketOperationType ticketOperation, SettingsError error) {
		// With location services disabled, an alert is shown without a back-stack entry and the
		// operation is not completed. For any other settings error, the operation manager is told
		// to complete the operation anyway.
		TicketOperationManagerFragment ticketOperationFragment = (TicketOperationManagerFragment)
				getSupportFragmentManager().findFragmentByTag("ticketOperationFragment");
		switch (error) {
			case LOC_SERVICES_DISABLED:
				FullScreenAlertFragment fullScreenAlertFragment =
						FullScreenAlertFragment.newInstance(R.string.briroto_location_disabled,
								R.string.auto_mode_location_required_main_text,
								R.string.auto_mode_location_required_additional_details,
								R.string.dialog_acknowledgement,
								R.drawable.ic_action_error);
				getSupportFragmentManager().beginTransaction().add(R.id.main_container, fullScreenAlertFragment,
						"locationRequiredDialogFragment").commit();
				break;
			case LOC_SHARING_DISABLED:
				if (ticketOperationFragment != null) {
					ticketOperationFragment.completeOperation(ticketOperation);
				}
				break;
			default:
				if (ticketOperationFragment != null) {
					ticketOperationFragment.completeOperation(ticketOperation);
				}
				break;
		}
	}

	@Override
	public void onOperationNotSupported(TicketOperationType ticketOperation) {

		// TODO need to notify user that the that the operation was not complete
		onReturnToMenuClicked();
	}

	@Override
	public void onOperationsChanged(ArrayList<TicketOperationType> ticketOperations) {
		FragmentManager fmgr = getSupportFragmentManager();
		// Drops only the top entry, synchronously.
		fmgr.popBackStackImmediate();
	}

	@Override
	public void onDisplayUserDetails(AutoMapUserItem item) {
		//TODO use this instead of onActiveUserChanged for showing readmore view
	}

	@Override
	public void onOperationSelected(TicketOperationType ticketOperation) {
		TicketOperationManagerFragment ticketOperationFragment = (TicketOperationManagerFragment)
				getSupportFragmentManager().findFragmentByTag("ticketOperationFragment");

		if (ticketOperationFragment != null) {
			// Nothing happens unless onTicketSelected has attached the operation manager.
			ticketOperationFragment.completeOperation(ticketOperation);
		}
	}

	@Override
	public void onEnabledActionsRequested() {
		AutoSendBrirotoFragment configuratorFragment = (AutoSendBrirotoFragment)
				getSupportFragmentManager().findFragmentByTag("sendConfiguratorFragment");
		TicketOperationManagerFragment ticketOperationFragment = (TicketOperationManagerFragment)
				getSupportFragmentManager().findFragmentByTag("ticketOperationFragment");
		if (configuratorFragment != null && ticketOperationFragment != null) {
			// The configurator receives the allowed operations as the operation manager currently
			// reports them.
			configuratorFragment.onAllowedOperationsChanged(ticketOperationFragment.getAllowedOperations());
		}
	}

	@Override
	public void onErrorButtonClicked(int errorCode) {
		switch (errorCode) {
		case 1: //Briroto+ needs to be updated
		case 2: //Briroto+ needs to be installed
			// Codes 1 and 2 are the non-zero results of checkBrirotoInstalled; both open the store
			// page. Any other code does nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.briroto.android.briroto"));
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onInviteReceived(final GUserTicket userTicket) {

        GUser user = userTicket.getUser();

		// Kept so that accepting the alert, tagged inviteConfirmationDialogFragment, can respond
		// to this invite.
		Auto.get()._pendingInvite = userTicket;

		String fromText;
		// Unlike onRequestReceived, a missing nickname falls back to a fixed "unknown user" string
		// rather than an address.
		if (user.getNickname() != null) {
			fromText = user.getNickname();
		} else {
			fromText = getString(R.string.share_prompt_unknown_user);
		}

        FullScreenAlertFragment frag = FullScreenAlertFragment.newInstance(
                getString(R.string.briroto_auto_mode_title),
                getString(R.string.toast_received_glynpse),  // top widget title
                String.format(getString(R.string.briroto_received_from), fromText), // middle text
                getString(R.string.view_briroto_title),  // bottom button
                R.drawable.ic_briroto_logo  // briroto logo
        );
		FragmentManager fmgr = getSupportFragmentManager();
		FragmentTransaction tx = fmgr.beginTransaction();

		tx.add(R.id.main_container, frag, "inviteConfirmationDialogFragment");
		tx.addToBackStack(null).commit();
		findViewById(R.id.tab_container).setVisibility(View.GONE);
	}

	@Override
	public void onInviteCompleted(GInvite invite, boolean success) {
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keep the watching view focusable only outside touch mode
        if(watchingView.isInTouchMode())
        {
            watchingView.setFocusableInTouchMode(false);
        } else {
            watchingView.setFocusableInTouchMode(true);
        }


		// consume these keys
		if (keyCode == 188) {
			return true;
		}
		if (keyCode == 189) {
			return true;
		}
		if (keyCode == 190) {
			return true;
		}
		if (keyCode == 191) {
			return true;
		}

		// turn the knob of the selected timer control
		if (focusedTimerControl != null) {
			// Left turns the knob with 1 and Right with 2; Tab uses 1 with Shift and 2 without.
			// Each returns true so focus does not move.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				focusedTimerControl.knobTurn(1);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				focusedTimerControl.knobTurn(2);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_TAB) {
				if (event.isShiftPressed()) {
					focusedTimerControl.knobTurn(1);
				} else {
					focusedTimerControl.knobTurn(2);
				}
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}


    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode ==  KeyEvent.KEYCODE_DPAD_CENTER) {
			View v = getCurrentFocus();
			// Only an exact TimerControl qualifies, not a subclass. A second center press clears
			// knob mode whichever control then has focus.
			if (v != null && v.getClass() == TimerControl.class) {
				if (focusedTimerControl == null) {
					focusedTimerControl = (TimerControl)getCurrentFocus();
				} else {
					focusedTimerControl = null;
				}
				return true;
			}
		}

		// Back finishes the activity only while the main menu is showing; otherwise it pops one
		// entry and forces the tab bar visible, even when the popped entry had hidden it. The
		// event is consumed here and does not go on to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment frag = getSupportFragmentManager().findFragmentByTag("mainMenuFragment");
			if (frag != null && frag.isVisible()) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
                findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
			}
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

}
