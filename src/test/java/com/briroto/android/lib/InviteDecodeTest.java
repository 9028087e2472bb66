/*
 * Tests that decoding an invite code through GBriroto brings in the inviting user with their
 * ticket, track and last location, and that unknown or malformed codes take the error path. Each
 * test gets a fresh SdkHarness, which starts a BrirotoServer, and a second server client
 * ("other-app") plays the inviting side, signing up and creating the ticket, locations and invite
 * directly on the server. Answers are observed through the event sink's listener, and each wait
 * runs the main looper until the expected event has arrived.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.android.core.GLocation;
import com.briroto.server.BrirotoServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Decoding invite codes through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InviteDecodeTest
{
    /**
     * Recreated before each test and closed after it, so no server state or SDK instance carries
     * over from one test to the next.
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

    /** Decodes the code and returns the sink's first event as "code/mask/target". */
    private String decode(GBriroto briroto, String code)
    {
        List<String> heard = new ArrayList<String>();
        // The second argument is passed as 0 in every call here.
        GEventSink sink = briroto.decodeInvite(code, 0);
        // A null sink means the code was turned down before any answer could be heard; the last
        // test expects exactly that for a short code.
        assertNotNull(sink);
        // Only the first event is returned, joined as type, mask and target, so a successful
        // decode reads like "2/1/" followed by the code.
        sink.addListener((source, type, mask, target) -> heard.add(type + "/" + mask + "/" + target));
        // waitFor gives up after 5 s of wall time and returns false, which fails here instead of
        // reaching heard.get(0) on an empty list.
        assertTrue(SdkHarness.waitFor(() -> !heard.isEmpty()));
        return heard.get(0);
    }

    @Test
    public void decodeInviteYieldsTheOtherUserWithTheLocationsPosted() throws Exception
    {
        GBriroto briroto = h.startSignedIn();
        BrirotoServer.Client ann = h.server.client("other-app");
        String annId = ann.signUp();
        // The ticket lasts 3600000 ms, one hour, so it is still running while the test decodes it.
        JsonObject shared = ann.createTicket(3600000L, "Ann", "On my way");
        long now = System.currentTimeMillis();
        // Each array is {time, latitude, longitude}; the later point, one second before now, is
        // the one expected below as the user's location.
        ann.postLocations(new double[] { now - 2000, 47.5, 8.4 }, new double[] { now - 1000, 47.501234, 8.402345 });
        String code = ann.createInvite(shared.get("id").getAsString(), "link", null);

        // The whole string is compared, so type, mask and the code echoed back as target are all
        // pinned.
        assertEquals("2/1/" + code, decode(briroto, code));

        GUser user = briroto.getUserManager().findUserByUserId(annId);
        assertNotNull(user);
        assertEquals("Ann", user.getNickname());
        GTicket ticket = user.getTickets().at(0);
        assertEquals("On my way", ticket.getMessage());
        assertEquals(2, ticket.getTrack().length());
        GLocation last = user.getLocation();
        assertEquals(47.501234, last.getLatitude(), 1e-6);
        assertEquals(8.402345, last.getLongitude(), 1e-6);
        assertEquals(now - 1000, last.getTime());
        // A single decode counts as exactly one view of the invite on the server.
        assertEquals(1, h.server.getInvite(code).views);
    }

    @Test
    public void theServersOwnInviteLinkOpensAfterStart() throws Exception
    {
        GBriroto briroto = h.startSignedIn();
        BrirotoServer.Client ann = h.server.client("other-app");
        String annId = ann.signUp();
        String code = ann.createInvite(ann.createTicket(3600000L, "Ann", null).get("id").getAsString(), "link", null);
        // The config from the server brings its invite urls along with its post rate
        assertTrue(SdkHarness.waitFor(() -> BrirotoServer.POST_RATE_PERIOD == briroto.getConfig().getPostRatePeriod()));

        // true means the SDK accepted the URL; the inviting user showing up in the user manager
        // afterwards shows it was handled as an invite.
        assertTrue(briroto.openUrl(h.server.getInvite(code).url, 0, null));
        assertTrue(SdkHarness.waitFor(() -> null != briroto.getUserManager().findUserByUserId(annId)));
        // The harness records every library event as "code/mask", so this checks that one pair
        // never occurred.
        assertFalse(h.events.contains("65538/32768"));
    }

    @Test
    public void anUnknownOrMalformedCodeReachesTheErrorPath()
    {
        GBriroto briroto = h.startSignedIn();
        // Taken before the failed decode, so the count afterwards shows no user was added.
        int users = briroto.getUserManager().getUsers().length();

        // The code comes back normalised in the event: "abcd efgh" is answered with "ABCD-EFGH",
        // upper-cased with a hyphen in place of the space.
        assertEquals("2/2/ABCD-EFGH", decode(briroto, "abcd efgh"));
        assertEquals(users, briroto.getUserManager().getUsers().length());
        // A code of this shape gets no sink at all.
        assertNull(briroto.decodeInvite("AB-CD", 0));
    }
}
