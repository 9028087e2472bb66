/*
 * Checks a location request from the car. A call-log entry for Carol is first stored in a test
 * provider registered under CallLog's authority. The test then opens the request screen, switches
 * its list to the call log and picks Carol. It expects the confirmation alert with her name and
 * number, and one request at the BrirotoServer carrying her address, her name and a 900000 ms
 * duration.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.hal.TestTableProvider;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Requesting a location from the car: a contact from the phone's call log, the "sent" alert, the
 * request at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoRequestJobTest extends CarAppJobBase
{
    @Test
    public void requestFromRecentContactShowsSentAlert()
    {
        // The phone called Carol an hour ago.
        Robolectric.buildContentProvider(TestTableProvider.class).create(CallLog.AUTHORITY).get()
            .table("calls", CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE + " INTEGER");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "+15550123");
        call.put(CallLog.Calls.CACHED_NAME, "Carol");
        // 3600000 ms is one hour, so the call is dated an hour before the test runs.
        call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 3600000L);
        // Inserted through the content resolver, so it lands in the calls table of the provider
        // registered above.
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);

        click(activity.findViewById(R.id.request_button));
        LinearLayout items = screen("recipientsFragment").findViewById(R.id.list_container);
        // The screen opens on recents; its picker card switches to the call log.
        click(items.getChildAt(0));
        // Child 0 remains the picker card; a second child means the call-log entries have loaded.
        assertTrue(PhoneAppHost.waitFor(() -> items.getChildCount() > 1));
        View carol = items.getChildAt(1);
        assertEquals("Carol", ((TextView)carol.findViewById(R.id.name)).getText().toString());
        click(carol);

        assertTrue(shows("requestConfirmationDialogFragment"));
        View alert = screen("requestConfirmationDialogFragment");
        assertEquals(activity.getString(R.string.success), ((TextView)alert.findViewById(R.id.message)).getText().toString());
        assertTrue(((TextView)alert.findViewById(R.id.additional_details)).getText().toString().contains("Carol: +15550123"));
        // Polled with waitFor, since the alert can show before the server has the request.
        assertTrue(PhoneAppHost.waitFor(() -> 1 == server.getRequests().size()));
        BrirotoServer.Request held = server.getRequests().get(0);
        assertEquals("+15550123", held.recipient.get("address").getAsString());
        // 900000 ms is 15 minutes; the test never sets this duration, so it comes from the request
        // itself.
        assertEquals(900000L, held.duration);
        assertEquals("Carol", held.recipient.get("name").getAsString());
    }
}
