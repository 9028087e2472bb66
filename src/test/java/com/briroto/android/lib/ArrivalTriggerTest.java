/*
 * Runs the SDK from SdkHarness with location permission granted, adds a local geo trigger around a
 * point, and feeds simulated fixes through Robolectric's LocationManager. A fix outside the region
 * fires nothing; the next, inside it, fires the trigger once, and the trigger then leaves the
 * local list. The listener on GTriggersManagerPrivate collects each trigger that fires.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGeoTrigger;
import com.briroto.android.api.GTrigger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A region trigger fires once the device's location arrives inside its region. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrivalTriggerTest
{
    /**
     * A new harness is made for each test and closed after it.
     */
    private SdkHarness h;

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    /** Reports a fix from the platform a minute after the last one. */
    private static void moveTo(double lat, double lng)
    {
        // Moves the clock on first, so each fix carries a later time than the one before it.
        SdkHarness.advance(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Lets the SDK process the fix before the caller checks what fired.
        SdkHarness.settle();
    }

    @Test
    public void aRegionTriggerFiresOnArrivalInsideItsRegion()
    {
        // Both location permissions are granted before start(), so the SDK starts with location
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        GBriroto briroto = h.create();
        briroto.start();
        GTriggersManagerPrivate triggers = (GTriggersManagerPrivate)briroto.getTriggersManager();
        List<GTrigger> fired = new ArrayList<GTrigger>();
        triggers.addListener((source, type, code, target) -> fired.add((GTrigger)target));
        // The region is centred on 47.6, 8.5 with radius 200.
        GGeoTrigger home = BrirotoFactory.createGeoTrigger("home", true, null, new LatLng2(47.6, 8.5), 200, 1);
        triggers.addLocalTrigger(home);

        // 0.01° of latitude is about 1.1 km from the centre, well outside a 200 m radius, so
        // nothing fires.
        moveTo(47.61, 8.5);
        assertTrue(fired.isEmpty());
        // 0.0009° of latitude is about 100 m, inside the region, so this fix fires the trigger.
        moveTo(47.6009, 8.5);
        assertEquals(1, fired.size());
        assertEquals(home, fired.get(0));
        // A fired trigger is no longer listed among the local triggers.
        assertEquals(0, triggers.getLocalTriggers().length());
    }
}
