/*
 * Exercises granting, revoking and syncing consent on a signed-in SDK, and records each event code
 * the consent manager reports. Each check of what the SDK sent reads the server's account record
 * found through the current access token. The cases are a grant followed by a revoke, a
 * server-side change pulled in by a sync, a revoke the server refuses, and a revoke issued while a
 * new session is signing in again after its token was dropped.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GConsentManager;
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

/** Consent granted, revoked and synced through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentSyncTest
{
    private SdkHarness h;
    /**
     * Codes in the order reported; tests wait for one code to appear before reading state.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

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

    /**
     * The listener is added only after sign-in returns, so events reported during sign-in may or
     * may not be caught; the sync test clears the list for this reason.
     */
    private GConsentManager start()
    {
        GBriroto briroto = h.startSignedIn();
        GConsentManager consent = briroto.getConsentManager();
        consent.addListener((source, type, code, target) -> codes.add(code));
        return consent;
    }

    private BrirotoServer.Account account()
    {
        // Looks up the account by the current access token; the third test keeps the account found
        // before the token is dropped, because a new token follows.
        return h.server.getTokenAccount(h.briroto.getAccessToken());
    }

    @Test
    public void grantRevokeAndAServerRecordSyncedIn()
    {
        GConsentManager consent = start();
        assertEquals(BrirotoConstants.USER_CONSENT_NONE(), consent.getConsentState());
        // Partner id 7 is checked on the server below and is the id revoked next.
        consent.grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 7);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(2)));
        assertEquals("yes", account().consent.get("consent").getAsString());
        assertEquals(7, account().consent.get("partner_id").getAsLong());

        consent.revokeConsent(7);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(8)));
        assertFalse(consent.hasConsent());
        assertEquals("no", account().consent.get("consent").getAsString());

        // the user consents on another device; a sync brings the record in (the sync run at
        // sign-in may have reported already)
        codes.clear();
        // The record is changed directly on the server object while holding its lock, since SDK
        // requests can still be in flight.
        synchronized (h.server)
        {
            account().consent.addProperty("consent", "yes");
        }
        ((GConsentManagerPrivate)consent).syncWithServer();
        // Moves the SDK past its posting period so the queued sync request is actually sent before
        // the wait.
        SdkSteps.passPostPeriod(h.briroto);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(32)));
        assertTrue(consent.hasConsent());
    }

    @Test
    public void aRevokeTheServerRefusesIsReported()
    {
        GConsentManager consent = start();
        consent.grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(2)));
        // From here on every consent POST fails with consent_locked, so the revoke must report 16,
        // never 8, and the server keeps "yes".
        h.server.route("POST", "users/self/consent", true, call -> {
            throw new BrirotoServer.Failure("consent_locked", "the consent cannot change now");
        });
        consent.revokeConsent(0);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(16)));
        assertFalse(codes.contains(8));
        assertEquals("yes", account().consent.get("consent").getAsString());
    }

    @Test
    public void aRevokeWhileSigningInAtStartIsKeptAndSent()
    {
        GConsentManager consent = start();
        consent.grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(2)));
        BrirotoServer.Account account = account();
        // the token lapses before the next session, which then signs in again at start
        ((GBrirotoPrivate)h.briroto).getConfigPrivate().forgetAccessToken();
        h.briroto.stop();
        SdkHarness.settle();

        codes.clear();
        GBriroto briroto = h.create();
        briroto.start();
        // Checked straight after start, showing that the revoke below is issued before the new
        // sign-in has finished.
        assertEquals(1, ((GBrirotoPrivate)briroto).getServerPost().getAuthState());
        consent = briroto.getConsentManager();
        consent.addListener((source, type, code, target) -> codes.add(code));
        consent.revokeConsent(0);
        assertTrue(SdkHarness.waitFor(() -> codes.contains(8)));
        SdkHarness.settle();
        assertFalse(consent.hasConsent());
        // The account found before the token was dropped shows that the early revoke still reached
        // the server.
        assertEquals("no", account.consent.get("consent").getAsString());
    }
}
