/*
 * Checks the network-loss alert of the car-mode activity. The test swaps the active network in
 * Robolectric's ConnectivityManager shadow and broadcasts the connectivity change by hand. An
 * error-dialog fragment tagged "errorDialogFragment" must appear, hide the tab bar and stack only
 * once. It must go away when the network returns, and its button must finish the activity when the
 * network is lost a second time.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * The alert the car app shows while the phone has no network.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectivityJobTest
{
    /**
     * Assigned inside the test so that tearDown can run the activity's lifecycle to its end.
     */
    private ActivityController<AutoMainActivity> controller;

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
        PhoneAppHost.stopStandIn();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Setting the network alone is not enough: the broadcast is what makes the activity react.
     * Idling runs the receiver and the fragment transaction it commits, so the fragment and views
     * can be read right after.
     */
    private void networkChanged(AutoMainActivity activity, ShadowConnectivityManager network, NetworkInfo info)
    {
        network.setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkShowsAlertUntilItComesBack()
    {
        PhoneAppHost.installStandIn("http://127.0.0.1:9/", "test-key");
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        AutoMainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager manager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // The network present at start is kept so the same NetworkInfo can be restored later.
        NetworkInfo wifi = manager.getActiveNetworkInfo();

        networkChanged(activity, network, null);
        // The second identical broadcast checks that the alert is not added again.
        networkChanged(activity, network, null);
        View alert = activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment").getView();
        assertEquals(activity.getString(R.string.internet_lost), ((TextView)alert.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.app_will_resume), ((TextView)alert.findViewById(R.id.additional_details)).getText().toString());
        // A repeated broadcast does not stack a second alert.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_container).getVisibility());

        // Restoring the saved network must remove the alert fragment and show the menu again.
        networkChanged(activity, network, wifi);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        assertTrue(activity.findViewById(R.id.send_button).isShown());

        // Lost again: the alert's button leaves the app.
        networkChanged(activity, network, null);
        View exit = activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment").getView().findViewById(R.id.positive_button);
        assertEquals(activity.getString(R.string.exit_briroto), ((TextView)exit).getText().toString());
        // The click must finish the activity, which is checked through isFinishing.
        exit.performClick();
        assertTrue(activity.isFinishing());
    }
}
