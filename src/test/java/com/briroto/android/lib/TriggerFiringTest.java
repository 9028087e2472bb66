/*
 * Checks how the triggers manager of a signed-in SdkHarness runs local time triggers, local
 * departure triggers and the removal of remote triggers. setUp grants location permissions, signs
 * in and registers a listener that appends each fired trigger to fired, so tests compare that list
 * with what should have gone off. moveTo feeds a GPS fix through the shadow LocationManager after
 * 6 s of advanced time, then settles so the manager has processed it before the next step.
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

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GChronoTrigger;
import com.briroto.android.api.GDepartureTrigger;
import com.briroto.android.api.GTrigger;
import com.briroto.server.MiscRoutes;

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

/** Time, departure and remote triggers made by BrirotoFactory, run by the triggers manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriggerFiringTest
{
    private SdkHarness h;
    private GTriggersManagerPrivate triggers;
    /**
     * Filled in firing order by the listener, which casts each target to GTrigger.
     */
    private final List<GTrigger> fired = new ArrayList<GTrigger>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        // Permissions are granted before startSignedIn.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        GBriroto briroto = h.startSignedIn();
        triggers = (GTriggersManagerPrivate)briroto.getTriggersManager();
        triggers.addListener((source, type, code, target) -> fired.add((GTrigger)target));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    /** A fix at the position, after the provider's 5 s update interval. */
    private static void moveTo(double lat, double lng)
    {
        // 6 s passes the 5 s interval, so each fix arrives after a full update period.
        SdkHarness.advance(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        // Both the wall time and the elapsed time are read after the advance, so the fix carries
        // the current time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        SdkHarness.settle();
    }

    @Test
    public void aTimeTriggerFiresAtItsTimeUnlessRemovedBefore()
    {
        long now = h.briroto.getTime();
        // Both triggers are due 60 s from now.
        GChronoTrigger alarm = BrirotoFactory.createChronoTrigger("alarm", true, null, now + 60000);
        GChronoTrigger dropped = BrirotoFactory.createChronoTrigger("dropped", true, null, now + 60000);
        triggers.addLocalTrigger(alarm);
        triggers.addLocalTrigger(dropped);
        SdkHarness.advance(Duration.ofSeconds(30));
        // At 30 s neither trigger is due.
        assertTrue(fired.isEmpty());
        triggers.removeLocalTrigger(dropped);
        // 30 s plus 31 s is 61 s, past the 60 s mark, so only alarm fires, because dropped was
        // removed first.
        SdkHarness.advance(Duration.ofSeconds(31));
        assertEquals(List.of(alarm), fired);
        // A fired time trigger leaves the local list.
        assertEquals(0, triggers.getLocalTriggers().length());
    }

    @Test
    public void aDepartureTriggerFiresOnceTheDeviceIsFarFromThePlace()
    {
        GDepartureTrigger leave = BrirotoFactory.createDepartureTrigger("leave", true, null,
            BrirotoFactory.createPlace(47.6, 8.5, "Office"), null);
        triggers.addLocalTrigger(leave);
        moveTo(47.6, 8.5);
        // 0.0005° of latitude is about 56 m and fires nothing, while 47.604 is about 445 m out and
        // fires leave.
        moveTo(47.6005, 8.5);
        assertTrue(fired.isEmpty());
        moveTo(47.604, 8.5);
        assertEquals(List.of((GTrigger)leave), fired);
    }

    @Test
    public void removingARemoteTriggerDeletesItOnTheServer()
    {
        GTrigger remote = BrirotoFactory.createRemoteEtaTrigger("near", 300000, true, true, null);
        String self = h.briroto.getUserManager().getSelf().getId();
        // The server is given the trigger first, so the removal has something to delete there.
        MiscRoutes.of(h.server).addTrigger(self, remote.getId());
        triggers.addRemoteTrigger(remote);
        assertEquals(1, triggers.getRemoteTriggers().length());
        triggers.removeRemoteTrigger(remote);
        assertEquals(0, triggers.getRemoteTriggers().length());
        // The local list empties at once, while the server deletion is polled for.
        assertTrue(SdkHarness.waitFor(() -> !MiscRoutes.of(h.server).hasTrigger(remote.getId())));
    }
}
