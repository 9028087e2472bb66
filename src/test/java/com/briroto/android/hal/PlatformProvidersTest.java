/*
 * Runs the hal providers from HalFactory against Robolectric's platform services: the phone
 * history and contacts providers read rows placed in TestTableProvider tables registered under the
 * real CallLog and ContactsContract authorities, and the location provider hears fixes simulated
 * on the shadow LocationManager. Each test puts the data or permission in place before the
 * provider reads it. Callbacks posted to the main looper only run once the test idles that looper
 * explicitly.
 */
package com.briroto.android.hal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;
import com.briroto.android.core.GLocationListener;
import com.briroto.android.core.GLocationProvider;
import com.briroto.android.lib.GPerson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The hal providers read what Robolectric's call log, contacts and location manager hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformProvidersTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * Inserts one call row timed agoMs before now, so lookback windows can be checked against
     * known ages.
     */
    private void call(String number, String name, long agoMs)
    {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.DATE, System.currentTimeMillis() - agoMs);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    @Test
    public void phoneHistoryReturnsCallsWithinTheLookbackNewestFirst()
    {
        // DATE is declared INTEGER so that the provider's date comparison against the lookback
        // runs numerically in SQLite.
        Robolectric.buildContentProvider(TestTableProvider.class).create(CallLog.AUTHORITY).get()
            .table("calls", CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE + " INTEGER");
        long hour = 3600000L;
        // The first two numbers differ only in spacing; the last call, 50 hours old, lies outside
        // a 24-hour lookback.
        call("+1 555 123 4567", "Ada", 2 * hour);
        call("+15551234567", "Ada again", 3 * hour);
        call("555-0100", null, hour / 6);
        call("555-0199", "Old friend", 50 * hour);

        GPhoneHistoryProvider provider = HalFactory.createPhoneHistoryProvider(app);
        provider.setLookback(24 * hour);
        // With a 24-hour window the 10-minute, 2-hour and 3-hour calls qualify; the two Ada
        // numbers collapse into one invite, which leaves 2 invites.
        GArray<GInvite> invites = provider.getCallLog();

        assertEquals(2, invites.length());
        // Newest first: the call from 10 minutes ago comes before the one from 2 hours ago, and a
        // null cached name stays null.
        assertEquals("555-0100", invites.at(0).getAddress());
        assertNull(invites.at(0).getName());
        // The merged entry keeps the newer call's address and name, not the 3-hour-old variant.
        assertEquals("+1 555 123 4567", invites.at(1).getAddress());
        assertEquals("Ada", invites.at(1).getName());
        assertEquals(3, invites.at(1).getType());

        provider.setLookback(60 * hour);
        // At 60 hours the 50-hour call also qualifies: 4 calls, minus the merged duplicate, gives
        // 3.
        assertEquals(3, provider.getCallLog().length());
    }

    @Test
    public void locationProviderPassesTheSimulatedLocationToItsListener()
    {
        // The permission is granted before start(), so the provider starts with location access in
        // place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<GLocation> heard = new ArrayList<GLocation>();
        final List<Integer> states = new ArrayList<Integer>();
        GLocationProvider provider = HalFactory.createLocationProvider(app);
        provider.setLocationListener(new GLocationListener() {
            public void locationChanged(GLocation loc) { heard.add(loc); }
            public void stateChanged(int state) { states.add(state); }
            public void locationAccuracyAuthChanged() { }
        });
        provider.start();

        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137);
        fix.setLongitude(11.575);
        fix.setAccuracy(7f);
        fix.setSpeed(3f);
        fix.setTime(1700000000000L);
        // Elapsed-realtime nanos are set so the simulated fix carries a current realtime stamp as
        // well as a wall-clock time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager)app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Delivery to the provider's listener is posted to the main looper, so nothing is heard
        // until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        GLocation got = heard.get(0);
        assertEquals(48.137, got.getLatitude(), 1e-9);
        assertEquals(11.575, got.getLongitude(), 1e-9);
        assertEquals(7f, got.getHAccuracy(), 0f);
        assertEquals(3f, got.getSpeed(), 0f);
        assertEquals(1700000000000L, got.getTime());
        // The fix never set a bearing, and the provider reports that absence as NaN instead of 0.
        assertTrue(Float.isNaN(got.getBearing()));
        // Only the last state change is checked, because earlier transitions during start-up are
        // not pinned.
        assertEquals(2, (int)states.get(states.size() - 1));

        // After stop() a second simulated fix must not reach the listener, and the last state
        // returns to 0.
        provider.stop();
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        assertEquals(0, (int)states.get(states.size() - 1));
    }

    @Test
    public void contactsProviderListsTheInsertedContact() throws Exception
    {
        // Registers a contacts and a data table under the ContactsContract authority, so the
        // provider's queries land in SQLite.
        Robolectric.buildContentProvider(TestTableProvider.class).create(ContactsContract.AUTHORITY).get()
            .table("contacts", ContactsContract.Contacts.DISPLAY_NAME)
            .table("data", ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3);
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Ada Lovelace");
        // The inserted uri ends with the new row id, which the data rows use as CONTACT_ID and the
        // person's id must equal.
        long id = Long.parseLong(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        ContentValues nameless = new ContentValues();
        nameless.putNull(ContactsContract.Contacts.DISPLAY_NAME);
        // A contact with no display name is inserted too; the single person expected later shows
        // the provider leaves it out.
        resolver.insert(ContactsContract.Contacts.CONTENT_URI, nameless);
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.CONTACT_ID, id);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // In ContactsContract, DATA2 and DATA3 of a structured-name row are the given and family
        // names, and DATA1 of an organization row is the company.
        name.put(ContactsContract.Data.DATA2, "Ada");
        name.put(ContactsContract.Data.DATA3, "Lovelace");
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues company = new ContentValues();
        company.put(ContactsContract.Data.CONTACT_ID, id);
        company.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
        company.put(ContactsContract.Data.DATA1, "Engines Ltd");
        resolver.insert(ContactsContract.Data.CONTENT_URI, company);

        final List<GContactsProvider> done = new ArrayList<GContactsProvider>();
        GContactsProvider provider = HalFactory.createLocalContactsProvider(app);
        // The provider loads asynchronously and reports completion through the handler it is
        // given.
        provider.start(new GContactsListener() {
            public void contactsProviderUpdateComplete(GContactsProvider p) { done.add(p); }
        }, HalFactory.createHandler());
        // Polls for at most 200 × 10 ms, about 2 s, idling the main looper each time so that a
        // completion posted there can run.
        for (int ii = 0; ii < 200 && done.isEmpty(); ++ii)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Completion must be reported exactly once.
        assertEquals(1, done.size());
        GVector<GPerson> people = provider.getPeople();
        assertNotNull(people);
        assertEquals(1, people.size());
        GPerson person = people.elementAt(0);
        assertEquals(id, person.getId());
        assertEquals("Ada Lovelace", person.getName());
        assertEquals("Ada", person.getFirstName());
        assertEquals("Lovelace", person.getLastName());
        assertEquals("Engines Ltd", person.getCompany());
        provider.stop();
    }
}
