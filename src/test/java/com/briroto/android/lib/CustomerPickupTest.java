/*
 * Checks the customer pickup manager against pickup records held by the server's misc routes,
 * collecting every event code the manager reports. Each test adds a pickup on the server, starts
 * the SDK with consent, selects a pickup by invite code or foreign id, and then compares both the
 * held server record and the manager's local copy after each call. Advancing the clock triggers
 * the periodic poll that brings in a phase change made on the server.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GCustomerPickupManager;
import com.briroto.android.api.GPickupArrivalDataBuilder;
import com.briroto.server.MiscRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A customer pickup fetched, moved through its phases and rated through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomerPickupTest
{
    private SdkHarness h;
    private MiscRoutes misc;
    /**
     * Codes reported by the pickup manager in order; tests wait on specific codes, and several
     * waits need two codes whose order is not fixed.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        misc = MiscRoutes.of(h.server);
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    private GCustomerPickupManager start()
    {
        GCustomerPickupManager pickups = SdkSteps.startWithConsent(h).getCustomerPickupManager();
        pickups.addListener((source, type, code, target) -> codes.add(code));
        return pickups;
    }

    @Test
    public void aPickupFoundByItsInviteCodeMovesThroughArrivalEtaAndFeedback()
    {
        // The last argument lists "live" as a chat-enabled phase, which the manager reports back
        // at index 0.
        MiscRoutes.Pickup held = misc.addPickup("order-7", "ABC-DEF", null, "live");
        GCustomerPickupManager pickups = start();
        pickups.setInviteCode("ABC-DEF");
        assertTrue(SdkHarness.waitFor(() -> codes.contains(192)));
        assertEquals("new", pickups.getCurrentPickup().getPhase());
        assertEquals("live", pickups.getCurrentPickup().getChatEnabledPhases().at(0));

        // A manual ETA of 90000 is held on the server as 2.
        assertTrue(pickups.setManualETA(90000));
        assertTrue(SdkHarness.waitFor(() -> codes.contains(65)));
        assertEquals(2, held.manualEta);

        GPickupArrivalDataBuilder builder = BrirotoFactory.createPickupArrivalDataBuilder();
        builder.setCarMake("Volvo");
        builder.setLicensePlate("ZH 123");
        builder.setStallLabel("4");
        // Both calls return true once accepted; their results arrive as codes 80 and 68, waited
        // for together because either may come first.
        assertTrue(pickups.sendArrivalData(builder.getPickupArrivalData()));
        assertTrue(pickups.arrived());
        assertTrue(SdkHarness.waitFor(() -> codes.contains(80) && codes.contains(68)));
        assertEquals("ZH 123", held.arrivalData.get("license_plate").getAsString());
        assertEquals(BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED(), held.phase);
        assertEquals(BrirotoConstants.CUSTOMER_PICKUP_PHASE_ARRIVED(), pickups.getCurrentPickup().getPhase());

        // the store completes it; the next poll (every 15 s) brings the change
        misc.setPhase(held, "completed");
        // Cleared first so that code 64 can only come from the poll after the clock moves.
        codes.clear();
        SdkHarness.advance(Duration.ofSeconds(15));
        assertTrue(SdkHarness.waitFor(() -> codes.contains(64)));
        assertEquals("completed", pickups.getCurrentPickup().getPhase());
        assertTrue(pickups.sendFeedback(5, "Quick", true));
        assertTrue(SdkHarness.waitFor(() -> codes.contains(2048)));
        assertEquals(5, held.feedback.get("customer_rating").getAsInt());
        assertEquals("Quick", held.feedback.get("customer_comment").getAsString());
    }

    @Test
    public void refusedRequestsReportTheirFailureEvents()
    {
        // This pickup has no invite code, so it can be found only by its foreign id.
        MiscRoutes.Pickup held = misc.addPickup("order-8", null, null);
        GCustomerPickupManager pickups = start();
        // With no pickup selected, arrived() refuses.
        assertTrue(!pickups.arrived());
        pickups.setForeignId("order-9");
        SdkHarness.settle();
        // No pickup has foreign id "order-9", so nothing becomes current.
        assertNull(pickups.getCurrentPickup());

        pickups.setForeignId("order-8");
        assertTrue(SdkHarness.waitFor(() -> null != pickups.getCurrentPickup()));
        // The rating of 9 is accepted locally, yet the server never stores any feedback, and a
        // failure code is reported.
        assertTrue(pickups.sendFeedback(9, null, false));
        // Set to cancelled before the hold, so the hold fails and the phase stays cancelled.
        misc.setPhase(held, "cancelled");
        assertTrue(pickups.holdPickup());
        assertTrue(SdkHarness.waitFor(() -> codes.contains(4096) && codes.contains(1024)));
        assertEquals("cancelled", held.phase);
        assertNull(held.feedback);
    }
}
