/*
 * Runs whole ticket flows through the public API against an in-process BrirotoServer held by
 * SdkHarness, then reads that server's tickets, invites, requests, accounts and outbox. Each test
 * builds a fresh harness and closes it afterwards. startWithConsent signs in, grants subject
 * consent and waits until the consent manager reports it, and send posts a one-hour ticket and
 * waits until its invite carries a code. SdkHarness.advance moves time, while waitFor and settle
 * let background work finish before assertions read server state.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.api.GTicket;
import com.briroto.server.BrirotoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Sending, changing and requesting tickets through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TicketSharingTest
{
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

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

    private GBriroto startWithConsent()
    {
        GBriroto briroto = h.startSignedIn();
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        // assertTrue fails the test when waitFor returns false instead of seeing consent granted.
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        return briroto;
    }

    /** Sends a ticket with an email invite and waits for the invite code. */
    private GTicket send(GBriroto briroto, GInvite invite)
    {
        GTicket ticket = BrirotoFactory.createTicket(HOUR, "Leaving now", BrirotoFactory.createPlace(47.6, 8.5, "Home"));
        ticket.addInvite(invite);
        assertTrue(briroto.sendTicket(ticket));
        // The code is polled for and is the key the tests use to find the invite on the server.
        assertTrue(SdkHarness.waitFor(() -> null != invite.getCode()));
        return ticket;
    }

    @Test
    public void sendTicketGetsItsInviteCodeFromTheServer()
    {
        GBriroto briroto = startWithConsent();
        GInvite invite = BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_EMAIL, "Bob", "bob@example.com");
        GTicket ticket = send(briroto, invite);

        BrirotoServer.Invite held = h.server.getInvite(invite.getCode());
        assertNotNull(held);
        // The server's invite points at the ticket with the SDK's id, and that ticket's owner is
        // the account tied to the SDK's current token.
        assertEquals(h.server.getTicket(ticket.getId()), held.ticket);
        assertEquals(h.server.getTokenAccount(briroto.getAccessToken()), held.ticket.owner);
        assertEquals("Leaving now", held.ticket.property("message").getAsString());
        // The invite URL comes from the server, and the mail sent to the invitee contains it.
        assertEquals(held.url, invite.getUrl());
        assertEquals(BrirotoConstants.INVITE_STATE_SUCCEEDED, invite.getState());
        BrirotoServer.Message mail = h.server.getOutbox().get(0);
        assertEquals("bob@example.com", mail.address);
        assertTrue(mail.text.contains(invite.getUrl()));
    }

    @Test
    public void modifyAndExpireChangeWhatTheServerHolds()
    {
        GBriroto briroto = startWithConsent();
        GTicket ticket = send(briroto, BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_LINK, null, null));
        BrirotoServer.Ticket held = h.server.getTicket(ticket.getId());
        // The server's end before the change, kept to measure the extension.
        long end = held.endTime;

        // The server must end the ticket exactly where the SDK put it
        assertTrue(ticket.modify(ticket.getExpireTime() - briroto.getTime() + 15 * 60000L, null, null));
        long extended = ticket.getExpireTime();
        // Waits for the server's end both to move and to match the SDK's, so a read of the old end
        // cannot pass.
        assertTrue(SdkHarness.waitFor(() -> (held.endTime != end) && (ticket.getExpireTime() == held.endTime)));
        assertEquals(extended, held.endTime);
        // 15 minutes is 900000 ms, with 1000 ms of slack for the clock moving between getTime and
        // modify.
        assertEquals(15 * 60000.0, held.endTime - end, 1000.0);

        assertTrue(ticket.expire());
        long expired = ticket.getExpireTime();
        assertTrue(SdkHarness.waitFor(() -> (held.endTime != extended) && (ticket.getExpireTime() == held.endTime)));
        assertEquals(expired, held.endTime);
        // The server judges activity by its own clock.
        assertFalse(held.isActive(h.server.now()));
        assertFalse(ticket.isActive());
        assertEquals(BrirotoConstants.TICKET_STATE_EXPIRED, ticket.getState());
    }

    @Test
    public void aSharersLocationsGoOutByThemselvesAtThePostRate()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        GBriroto briroto = startWithConsent();
        send(briroto, BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_LINK, null, null));
        BrirotoServer.Account account = h.server.getTokenAccount(briroto.getAccessToken());
        LocationManager manager = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Three fixes 6 s apart, at latitudes 47.000, 47.001 and 47.002.
        for (int i = 0; i < 3; ++i)
        {
            // A fix from the platform after the provider's 5 s update interval
            SdkHarness.advance(Duration.ofSeconds(6));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(47.0 + i * 0.001);
            location.setLongitude(8.5);
            location.setAccuracy(10);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        SdkHarness.settle();
        // About 18 s after the ticket is short of the idle post rate, so nothing has been posted
        // yet.
        assertTrue(account.locations.isEmpty());

        // Not active, the post rate is the idle one (a minute), nothing else is asked of the SDK
        SdkHarness.advance(Duration.ofSeconds(50));
        // 18 s plus 50 s is 68 s, past the minute, and that post carries all three fixes.
        assertTrue(SdkHarness.waitFor(() -> 3 == account.locations.size()));
        // The server keeps coordinates as micro-degrees with latitude at index 1, so dividing by
        // 1e6 gives back 47.002.
        assertEquals(47.002, account.locations.get(2)[1] / 1e6, 1e-6);
    }

    @Test
    public void aTicketIsRefusedWhileStoppedOrWithoutConsent()
    {
        GBriroto briroto = h.create();
        // Before start, sendTicket refuses at once.
        assertFalse(briroto.sendTicket(BrirotoFactory.createTicket(HOUR, null, null)));

        h.startSignedIn();
        // Signed in but without consent, it is refused again; settle then leaves time for any
        // queued post before the first account's tickets are checked.
        assertFalse(briroto.sendTicket(BrirotoFactory.createTicket(HOUR, null, null)));
        SdkHarness.settle();
        assertTrue(h.server.getTickets(h.server.getAccounts().get(0).id).isEmpty());
    }

    @Test
    public void requestTicketCreatesARequest()
    {
        GBriroto briroto = startWithConsent();
        GInvite invite = BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_EMAIL, "Carol", "carol@example.com");
        // Half an hour, with no destination place.
        GTicket request = BrirotoFactory.createRequest(BrirotoFactory.createTicket(HOUR / 2, "Where are you?", null), invite);

        // Its result is not checked; the invite code below shows the server created the request.
        briroto.requestTicket(request);

        assertTrue(SdkHarness.waitFor(() -> null != invite.getCode()));
        BrirotoServer.Request held = h.server.getRequest(invite.getCode());
        assertNotNull(held);
        assertEquals(h.server.getTokenAccount(briroto.getAccessToken()), held.owner);
        assertEquals("Where are you?", held.message);
        // HOUR / 2 is 1800000 ms.
        assertEquals(HOUR / 2, held.duration);
        assertEquals("carol@example.com", held.recipient.get("address").getAsString());
        assertEquals(held.url, invite.getUrl());
        assertEquals("carol@example.com", h.server.getOutbox().get(0).address);
    }
}
