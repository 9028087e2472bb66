/*
 * Checks the health report against location permissions granted through Robolectric's shadow
 * package manager, and checks that diagnostic events of a shared ticket reach the server. A new
 * sign-in is forced by revoking the server's tokens and then changing consent. Each diagnostics
 * test reads what the server stored on its copy of the ticket.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCoreHealthCheck;
import com.briroto.android.api.GHealthReport;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GArray;
import com.briroto.server.BrirotoServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.util.concurrent.atomic.AtomicInteger;

/** The device health report, and diagnostic events of a ticket uploaded to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthAndDiagnosticsTest
{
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

    /** Grants the permissions to the package, as the package manager reports them. */
    private static void grant(String... permissions)
    {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the requested list on each call, so a later grant overrides the earlier one
        // instead of adding to it.
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        // Every requested permission is marked as granted.
        java.util.Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
    }

    private static long value(GCoreHealthCheck health, String name)
    {
        // Looks the entry up by name and throws an AssertionError when it is missing, so a renamed
        // entry fails the test.
        for (GHealthReport report : health.getCoreHealthReport())
        {
            if (name.equals(report.getName()))
            {
                return report.getValue().getLong();
            }
        }
        throw new AssertionError("no " + name);
    }

    @Test
    public void theHealthReportFollowsTheLocationPermissions()
    {
        GBriroto briroto = h.create();
        GCoreHealthCheck health = briroto.getCoreHealthCheck();
        // The report is already readable before start: 8 entries, and push_auth is 1 without any
        // permission.
        assertEquals(8, health.getCoreHealthReport().length());
        assertEquals(0, value(health, "location_auth"));
        assertEquals(1, value(health, "push_auth"));

        briroto.start();
        assertEquals(0, value(health, "location_auth"));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // By these assertions, coarse location alone gives auth 1 and accuracy 0, while coarse
        // plus fine plus background gives auth 2 and accuracy 1.
        assertEquals(1, value(health, "location_auth"));
        assertEquals(0, value(health, "location_accuracy"));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        assertEquals(2, value(health, "location_auth"));
        assertEquals(1, value(health, "location_accuracy"));
    }

    /** A shared ticket, with diagnostics on and the history synced, so its events are kept. */
    private GTicket sharedTicketWithDiagnostics(GBriroto briroto)
    {
        // Enabled before the ticket is sent.
        briroto.getConfig().setDiagnosticDataEnabled(true);
        GTicket ticket = BrirotoFactory.createTicket(3600000L, "Leaving", null);
        assertTrue(briroto.sendTicket(ticket));
        SdkSteps.passPostPeriod(briroto);
        assertTrue(SdkHarness.waitFor(() -> null != ticket.getId()));
        // events are kept once the history is synced: a pushed refresh of the history does that
        briroto.handleRemoteNotification("{\"type\":\"n_refresh\",\"flags\":\"history\"}");
        assertTrue(SdkHarness.waitFor(() -> briroto.getHistoryManager().isSynced()));
        return ticket;
    }

    @Test
    public void diagnosticEventsOfATicketAreUploadedOnTheNextSignIn()
    {
        GBriroto briroto = SdkSteps.startWithConsent(h);
        GTicket ticket = sharedTicketWithDiagnostics(briroto);
        GDiagnosticsManager diagnostics = ((GBrirotoPartner)briroto).getDiagnosticsManager();
        diagnostics.logEvent(ticket, "app", "screen", "map");
        // Logged without a ticket, yet the test expects this event in the ticket's upload.
        diagnostics.logEvent("app", "state", "background");

        // the token runs out: the SDK signs in again and then uploads what it holds
        h.server.revokeTokens();
        briroto.getConsentManager().revokeConsent(0);
        BrirotoServer.Ticket held = h.server.getTicket(ticket.getId());
        assertTrue(SdkHarness.waitFor(() -> !held.diagnostics.isEmpty()));
        JsonObject upload = held.diagnostics.get(0).getAsJsonObject();
        List<String> values = new ArrayList<String>();
        for (JsonElement event : upload.getAsJsonArray("events"))
        {
            assertEquals("diag", event.getAsJsonObject().get("n").getAsString());
            // "v" is kept as raw JSON text, so the comparisons below depend on key order, "screen"
            // or "state" before "e".
            values.add(event.getAsJsonObject().get("v").toString());
        }
        assertTrue(values.contains("{\"screen\":\"map\",\"e\":\"app\"}"));
        assertTrue(values.contains("{\"state\":\"background\",\"e\":\"app\"}"));

        // the next sign-in sends what was logged since, and not again what went up before
        SdkHarness.settle();
        diagnostics.logEvent(ticket, "app", "screen", "list");
        h.server.revokeTokens();
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> held.diagnostics.size() > 1));
        String second = held.diagnostics.get(1).toString();
        assertTrue(second.contains("\"screen\":\"list\""));
        // The map event, already sent, must not appear a second time.
        assertFalse(second.contains("\"screen\":\"map\""));
    }

    @Test
    public void eventsOfAFailedUploadAreSentOnTheNextSignIn()
    {
        GBriroto briroto = SdkSteps.startWithConsent(h);
        GTicket ticket = sharedTicketWithDiagnostics(briroto);
        BrirotoServer.Ticket held = h.server.getTicket(ticket.getId());
        AtomicInteger refused = new AtomicInteger();
        // Every diagnostics POST for any ticket now fails with a 500, and the counter records each
        // attempt.
        h.server.route("POST", "tickets/*/diagnostics", true, call -> {
            refused.incrementAndGet();
            throw new BrirotoServer.Failure(500, "server_error", "down for maintenance");
        });
        ((GBrirotoPartner)briroto).getDiagnosticsManager().logEvent(ticket, "app", "screen", "map");

        // the upload and its one retry fail
        h.server.revokeTokens();
        briroto.getConsentManager().revokeConsent(0);
        // Waits at most one second for two attempts, the upload and its retry.
        assertTrue(SdkHarness.waitFor(() -> refused.get() >= 2, Duration.ofSeconds(1)));
        SdkHarness.settle();

        // the server takes uploads again: the next sign-in sends the events that failed
        h.server.route("POST", "tickets/*/diagnostics", true, call -> {
            held.diagnostics.add(call.body);
            return new JsonObject();
        });
        h.server.revokeTokens();
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> !held.diagnostics.isEmpty()));
        assertTrue(held.diagnostics.get(0).toString().contains("\"screen\":\"map\""));
    }
}
