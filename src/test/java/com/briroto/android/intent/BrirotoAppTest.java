/*
 * Drives BrirotoApp.createBriroto, which checks that the companion app can handle ACTION_CREATE,
 * starts it with the request in intent extras, and reports later progress through broadcasts sent
 * to a callback action named in that intent. The params helper wires both listener interfaces into
 * one ordered log, so each test can compare the sequence of callbacks heard. When the companion
 * app does not resolve, the status listener hears the failure and no activity is started.
 */
package com.briroto.android.intent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrirotoAppTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records every callback in arrival order, as a name plus its payload.
     */
    private final List<String> heard = new ArrayList<String>();

    private CreateBrirotoParams params()
    {
        CreateBrirotoParams params = new CreateBrirotoParams();
        params.setStatusListener(new BrirotoApp.StatusListener() {
            public void brirotoFailedToCreate(BrirotoCallbackParams p) { heard.add("failed"); }
            public void brirotoDoneSending(BrirotoCallbackParams p) { heard.add("done:" + p.getMessage()); }
        });
        params.setEventsListener(new BrirotoApp.EventsListener() {
            public void brirotoCreating(BrirotoCallbackParams p) { heard.add("creating"); }
            public void brirotoCreated(BrirotoCallbackParams p) { heard.add("created"); }
            public void brirotoDurationChanged(BrirotoCallbackParams p) { heard.add("duration:" + p.getRemaining()); }
        });
        return params;
    }

    /**
     * Registers an activity for ACTION_CREATE in the app's package so the intent resolves; without
     * it createBriroto fails, as the second test shows.
     */
    private void installPhoneApp()
    {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = BrirotoApp.PACKAGE_NAME;
        info.activityInfo.name = "CreateActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(BrirotoApp.ACTION_CREATE).setPackage(BrirotoApp.PACKAGE_NAME), info);
    }

    @Test
    public void startedIntentCarriesTheRequestAndCallbacksReachTheListeners()
    {
        installPhoneApp();
        CreateBrirotoParams params = params();
        // Only one of the two recipients, the SMS one with a non-empty address, reaches the
        // started intent.
        params.setRecipients(new Recipient[] { new Recipient("sms", "Ann", "+15550100"), new Recipient("email", "Bob", "") });
        params.setDuration(900000);
        params.setMessage("On my way");
        params.setDestination(new Place("Home", 47.6, -122.3));

        assertTrue(BrirotoApp.createBriroto(app, params));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BrirotoApp.ACTION_CREATE, started.getAction());
        String[] recipients = started.getStringArrayExtra("recipients");
        assertEquals(1, recipients.length);
        // The extra holds the recipient's string form, which the Recipient(String) constructor
        // reads back.
        assertEquals("+15550100", new Recipient(recipients[0]).getAddress());
        // The duration travels as a long extra, so reading it as a long with default 0 gets the
        // 900000 that was set.
        assertEquals(900000L, started.getLongExtra("duration", 0));
        assertEquals("On my way", started.getStringExtra("message"));
        Place destination = new Place(started.getStringExtra("destination"));
        assertEquals(47.6, destination.getLatitude(), 1e-9);
        assertEquals("Home", destination.getName());

        // The intent names the action its callback receiver listens on; broadcasts sent to any
        // other action are not heard.
        String action = started.getStringExtra("callback_action");
        broadcast(new Intent(action).putExtra("event", "created"));
        broadcast(new Intent(action).putExtra("event", "done_sending").putExtra("message", "sent"));
        // A remaining time of 0 ends the share and unregisters the receiver, which is why the next
        // broadcast is never heard.
        broadcast(new Intent(action).putExtra("event", "duration_changed").putExtra("remaining", 0L));
        // The receiver is gone after the share ended.
        broadcast(new Intent(action).putExtra("event", "created"));
        // No creating entry appears, because no broadcast in this sequence carries that event.
        assertArrayEquals(new String[] { "created", "done:sent", "duration:0" }, heard.toArray());
    }

    private void broadcast(Intent intent)
    {
        app.sendBroadcast(intent);
        // Registered receivers run on the main looper, so each broadcast is only handled once the
        // looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void absentPhoneAppTellsTheFailureListener()
    {
        // No activity resolves for ACTION_CREATE here, so the call returns false before starting
        // anything.
        assertFalse(BrirotoApp.createBriroto(app, params()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("failed", heard.get(0));
    }
}
