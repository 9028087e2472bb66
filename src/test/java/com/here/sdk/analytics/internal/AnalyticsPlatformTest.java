/*
 * Tests the Android platform layer of the analytics code against Robolectric shadows, with each
 * test first setting a shadow's state and then checking what the platform reports. The first test
 * covers carrier, reachability and device id, the second covers key-value storage and an SQLite
 * connection, and the third covers a one-shot location request. JUnit creates a new instance for
 * each test method, so every test gets its own platform built on the Robolectric application.
 */
package com.here.sdk.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The analytics platform calls on Robolectric's telephony, connectivity, settings, storage,
 * SQLite and location manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsPlatformTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidPlatformCallsImpl platform = new AndroidPlatformCallsImpl(app);

    private void network(int type)
    {
        ConnectivityManager cm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network. The platform is refreshed after each change so
        // the next reachability check reads the new state.
        shadowOf(cm).setActiveNetworkInfo((type < 0) ? null : ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        platform.fetchNetworkInfo();
    }

    @Test
    public void platformCallsReportCarrierReachabilityAndDeviceId()
    {
        TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Test Mobile");
        shadowOf(tm).setNetworkOperator("310260");
        CarrierInfo carrier = platform.getCarrierInfo();
        assertEquals("Test Mobile", carrier.getCarrierName());
        // The operator string "310260" is split after three digits: "310" becomes the country code
        // and "260" the network code.
        assertEquals("310", carrier.getMobileCountryCode());
        assertEquals("260", carrier.getMobileNetworkCode());

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(NetworkReachibilityStatus.REACHABLE_VIA_WIFI, platform.getNetworkReachibilityStatus());
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(NetworkReachibilityStatus.REACHABLE_VIA_WWAN, platform.getNetworkReachibilityStatus());
        network(-1);
        assertEquals(NetworkReachibilityStatus.NOT_REACHABLE, platform.getNetworkReachibilityStatus());

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String id = platform.getDeviceId();
        // The id is 64 lowercase hex characters. It is the same on repeated calls and differs once
        // ANDROID_ID changes.
        assertTrue(id, id.matches("[0-9a-f]{64}"));
        assertEquals(id, platform.getDeviceId());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        assertNotEquals(id, platform.getDeviceId());
    }

    @Test
    public void keyValueStorageAndDatabaseReturnWhatTheyAreGiven()
    {
        KeyValueStorage storage = platform.keyValueStorage();
        assertSame(storage, platform.keyValueStorage());
        assertNull(storage.getString("session"));
        storage.setString("session", "s-42");
        assertTrue(storage.contains("session"));
        // A second platform on the same application reads the value, so stored data outlives the
        // instance that wrote it.
        assertEquals("s-42", new AndroidPlatformCallsImpl(app).keyValueStorage().getString("session"));
        // Setting null removes the key rather than storing an empty value.
        storage.setString("session", null);
        assertFalse(storage.contains("session"));

        final List<String> errors = new ArrayList<String>();
        SQLiteDatabaseConnectListener listener = new SQLiteDatabaseConnectListener() {
            public void onDatabaseError(String message) { errors.add(message); }
        };
        SQLiteDatabaseConnect db = platform.createSQLiteDatabaseConnect("analytics-test.db", listener);
        assertTrue(db.open());
        assertTrue(db.execute("CREATE TABLE events (name TEXT, payload TEXT, n INTEGER)", null));
        assertTrue(db.execute("INSERT INTO events VALUES (?, ?, ?)", new String[] { "start", "{\"a\":1}", "7" }));
        // The quote, semicolons and dashes arrive as a bound argument, and the query below returns
        // them as plain text.
        assertTrue(db.execute("INSERT INTO events VALUES (?, ?, ?)", new String[] { "stop'; DROP TABLE events; --", null, "8" }));
        db.close();
        assertFalse(db.isOpen());

        // The new connection is queried without calling open first, so query must open it on its
        // own.
        SQLiteDatabaseConnect again = platform.createSQLiteDatabaseConnect("analytics-test.db", listener);
        // Rows come back as lists of strings in column order. The integer column reads as "7" and
        // the null payload stays null.
        assertEquals(Arrays.asList(Arrays.asList("start", "{\"a\":1}", "7"), Arrays.asList("stop'; DROP TABLE events; --", null, "8")),
            again.query("SELECT name, payload, n FROM events WHERE n >= ? ORDER BY n", new String[] { "7" }));
        assertTrue(errors.isEmpty());
        // A failing query returns null and a failing execute returns false. Each reports one
        // message to the listener, which brings the count to 2.
        assertNull(again.query("SELECT * FROM missing", null));
        assertFalse(again.execute("INSERT INTO missing VALUES (1)", null));
        assertEquals(2, errors.size());
        again.close();
    }

    @Test
    public void locationRequestDeliversTheSimulatedLocationOnce()
    {
        // Both location permissions are granted before start, since the request needs them to
        // register for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final List<double[]> heard = new ArrayList<double[]>();
        LocationRequest request = platform.createLocationRequest(new LocationRequestListener() {
            public void onLocationUpdate(double latitude, double longitude) { heard.add(new double[] { latitude, longitude }); }
        });
        request.start();
        assertTrue(request.isPending());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager)app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // Idling the main looper runs the queued location callback; without it the listener would
        // not have been called yet.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(52.52, heard.get(0)[0], 1e-9);
        assertEquals(13.405, heard.get(0)[1], 1e-9);
        assertFalse(request.isPending());
        // A second fix after delivery does not reach the listener, because the request stops after
        // its first update.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        platform.closeResources();
    }
}
