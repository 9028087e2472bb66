/*
 * Tests pairing codes and premium group names through the SDK against a BrirotoServer. A device
 * that logs in with a pairing code profile hears its code as an event from the pairing manager,
 * and another client then claims that code on the server; a signed-in user with a linked email
 * claims a code through the SDK, hearing the email once and a different code on a second claim. A
 * reserved group name is confirmed only after its subscription is registered as bought and only by
 * the user who reserved it, with results read from group manager events and from MiscRoutes.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GGroupManager;
import com.briroto.server.BrirotoServer;
import com.briroto.server.CardChatGroupRoutes;
import com.briroto.server.MiscRoutes;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Pairing codes (fetched at sign-up, claimed by a signed-in user) and confirming a reserved group name, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PairingAndTagsTest
{
    private SdkHarness h;
    private MiscRoutes misc;
    /**
     * Pairing events as "code:target", filled by listeners in the pairing tests; a new list per
     * test instance.
     */
    private final List<String> pairing = new ArrayList<String>();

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

    @Test
    public void aPairingAccountGetsItsCodeAndAnotherUserClaimsIt() throws Exception
    {
        GBriroto device = h.create();
        // login with the pairing profile comes before start, so the account made at start is the
        // pairing kind checked below.
        assertTrue(device.login(BrirotoFactory.createPairingCodeProfile()));
        device.start();
        device.getPairingManager().addListener((source, type, code, target) -> pairing.add(code + ":" + target));
        // Both the token and the first pairing event are needed, and either can arrive first.
        assertTrue(SdkHarness.waitFor(() -> (null != device.getAccessToken()) && !pairing.isEmpty()));
        // The event is "4:" followed by the code, so the code starts at index 2; the next line
        // pins that prefix.
        String code = pairing.get(0).substring(2);
        assertEquals("4:" + code, pairing.get(0));
        // The server account behind the token is of type "pairing" with the code as its identity.
        BrirotoServer.Account account = h.server.getTokenAccount(device.getAccessToken());
        assertEquals("pairing", account.type);
        assertEquals(code, account.identity);

        BrirotoServer.Client phone = h.server.client(SdkHarness.API_KEY);
        phone.signUp();
        JsonObject claim = new JsonObject();
        claim.addProperty("code", code);
        // The claim is sent by the second client straight to the server, not through the SDK.
        phone.ok("POST", "account/pairing/claim", claim);
        assertEquals(phone.getUserId(), misc.getPairing(code).claimer.id);
    }

    @Test
    public void claimingACodeAnswersTheClaimersEmailOnceOnly()
    {
        GBriroto briroto = SdkSteps.startWithConsent(h);
        briroto.getLinkedAccountsManager().link("email", BrirotoFactory.createEmailAccountProfile("ann@example.com"));
        // Waits for state 2, so the email link is done before the claim.
        assertTrue(SdkHarness.waitFor(() -> 2 == briroto.getLinkedAccountsManager().getAccount("email").getState()));
        briroto.getPairingManager().addListener((source, type, code, target) -> pairing.add(code + ":" + target));
        // The code is created on the server, not through the SDK.
        String code = misc.createPairing().code;

        assertTrue(briroto.getPairingManager().claimPairingCode(code));
        assertTrue(SdkHarness.waitFor(() -> !pairing.isEmpty()));
        // The first claim answers with code 1 and the linked email as target.
        assertEquals("1:ann@example.com", pairing.get(0));

        // A second claim of the same code still returns true, but its answer carries code 2.
        assertTrue(briroto.getPairingManager().claimPairingCode(code));
        assertTrue(SdkHarness.waitFor(() -> pairing.size() > 1));
        assertTrue(pairing.get(1).startsWith("2:"));
    }

    @Test
    public void aReservedGroupNameIsConfirmedOnceBoughtAndOnlyByItsOwner() throws Exception
    {
        // Another user reserves "Rovers", so the SDK user's later confirm of that name is for a
        // name it does not hold.
        BrirotoServer.Client other = h.server.client(SdkHarness.API_KEY);
        other.signUp();
        JsonObject taken = new JsonObject();
        taken.addProperty("name", "Rovers");
        other.ok("POST", "tags/reserve", taken);

        GBriroto briroto = h.startSignedIn();
        ((GGroupManagerPrivate)briroto.getGroupManager()).reservePremiumGroup("Hikers", "our password");
        CardChatGroupRoutes tags = CardChatGroupRoutes.of(h.server);
        // The tag is stored lower-cased, so the reservation of "Hikers" is looked up as "hikers".
        assertTrue(SdkHarness.waitFor(() -> null != tags.getTag("hikers")));
        String self = h.server.getTokenAccount(briroto.getAccessToken()).id;
        assertEquals(self, tags.getTag("hikers").owner.id);

        GGroupManager groups = briroto.getGroupManager();
        List<String> results = new ArrayList<String>();
        groups.addListener((source, type, code, target) -> {
            // Only codes 0x40 and 0x80 are kept, prefixed "ok " or "failed " before the target,
            // which is either the group name or the failure text.
            if ((0x40 == code) || (0x80 == code))
            {
                results.add(((0x40 == code) ? "ok " : "failed ") + target);
            }
        });
        // the store's subscription is not bought yet: unpaid
        groups.confirmPremiumGroup("Hikers", "google", "sub-1", "group-9");
        assertTrue(SdkHarness.waitFor(() -> 1 == results.size()));
        assertEquals("failed subscription sub-1 is not paid", results.get(0));
        // The failed attempt leaves no confirmation on the server.
        assertNull(misc.getConfirmation("hikers"));

        misc.registerPurchase("google", "sub-1");
        misc.registerPurchase("google", "sub-2");
        groups.confirmPremiumGroup("Hikers", "google", "sub-1", "group-9");
        // Both confirms are in flight together, so their results may arrive in either order and
        // are checked with contains.
        groups.confirmPremiumGroup("Rovers", "google", "sub-2", null);
        assertTrue(SdkHarness.waitFor(() -> 3 == results.size()));
        assertTrue(results.contains("ok Hikers"));
        assertTrue(results.contains("failed no reservation of Rovers by this user"));
        MiscRoutes.Confirmation confirmed = misc.getConfirmation("hikers");
        assertEquals("sub-1", confirmed.subscriptionId);
        assertEquals("group-9", confirmed.subscriptionGroupId);
        // The Rovers subscription was registered too, yet no confirmation exists, since the user
        // does not hold that reservation.
        assertNull(misc.getConfirmation("rovers"));
    }
}
