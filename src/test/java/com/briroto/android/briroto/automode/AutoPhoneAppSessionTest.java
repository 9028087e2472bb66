/*
 * Checks the car app's start-up handshake with the phone app over Android Messenger IPC. The first
 * test uses the BrirotoServer and the phone app from PhoneAppHost. It expects a bound RpcMessenger
 * whose "auto" connection has the current consumer protocol version, the main menu with its three
 * buttons, and no error dialog. The second test installs a hand-written Messenger that refuses
 * every session request, and expects the error dialog with the app-update texts. launch builds the
 * activity and idles the main looper; tearDown closes the activity, stops the phone app and stops
 * the server.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.automode.service.RpcMessenger;
import com.briroto.android.rpc.RpcConstants;

import com.briroto.server.BrirotoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The car-mode app's session with the phone app's IPC service: the handshake and its failure.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoPhoneAppSessionTest
{
    /**
     * Only the first test starts it; tearDown calls stop after each test.
     */
    private final BrirotoServer server = new BrirotoServer();
    private ActivityController<AutoMainActivity> controller;

    private AutoMainActivity launch()
    {
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        // Idling runs the queued IPC replies on the main looper, so the handshake has ended before
        // the caller looks at the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void tearDown()
    {
        controller.pause().stop().destroy();
        PhoneAppHost.stopStandIn();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void handshakeWithPhoneAppShowsMainMenu() throws Exception
    {
        server.start();
        PhoneAppHost.installStandIn(server.getBaseUrl(), "test-key");
        AutoMainActivity activity = launch();

        assertTrue(RpcMessenger.instance().isBound());
        // A delta of 0 makes this an exact match of the two double versions.
        assertEquals(RpcConstants.CONSUMER_PROTOCOL_VERSION_DOUBLE(),
                RpcMessenger.instance().getConsumer().getConnection("auto").getProtocol().getConsumerVersion(), 0);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment"));
        View menu = activity.getSupportFragmentManager().findFragmentByTag("mainMenuFragment").getView();
        for (int id : new int[] { R.id.send_button, R.id.request_button, R.id.map_button })
        {
            assertTrue(menu.findViewById(id).isShown());
        }
        assertEquals(activity.getString(R.string.title_share_location),
                ((TextView)menu.findViewById(R.id.share_text)).getText().toString());
    }

    @Test
    public void phoneAppSpeakingOlderProtocolShowsUpdateError()
    {
        // An older phone app: it answers every session request with "version not supported".
        PhoneAppHost.install(new Messenger(new Handler(Looper.getMainLooper()) {
            // Taken from the replyTo of the what-1 message; replies go there, so that message must
            // arrive before any what-3 request is answered.
            Messenger client;
            @Override
            public void handleMessage(Message msg)
            {
                if (1 == msg.what)
                {
                    client = msg.replyTo;
                }
                else if (3 == msg.what && msg.getData().getString("message").contains("session_request"))
                {
                    // The reply is a what-3 message whose message string is a session_response
                    // with result failure and reason version_not_supported.
                    Message reply = Message.obtain(null, 3);
                    Bundle data = new Bundle();
                    data.putString("message", "{\"method\":\"session_response\",\"arguments\":"
                            + "{\"result\":\"failure\",\"reason\":\"version_not_supported\"}}");
                    reply.setData(data);
                    // A reply that cannot be sent fails the test, instead of leaving the car app
                    // waiting with no answer.
                    try { client.send(reply); } catch (RemoteException e) { throw new AssertionError(e); }
                }
            }
        }).getBinder());
        AutoMainActivity activity = launch();

        View error = activity.getSupportFragmentManager().findFragmentByTag("errorDialogFragment").getView();
        assertNotNull(error);
        // Both texts are compared with string resources, so the checks hold in whatever language
        // the resources resolve to.
        assertEquals(activity.getString(R.string.error_app_update_details),
                ((TextView)error.findViewById(R.id.additional_details)).getText().toString());
        assertEquals(activity.getString(R.string.error_app_update_button),
                ((TextView)error.findViewById(R.id.positive_button)).getText().toString());
    }
}
