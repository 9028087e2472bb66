/*
 * Tests starting the SDK against a BrirotoServer: a first start creates one account and signs in,
 * a revoked token leads to a new sign-in to that same account, and a null, empty or ftp base URL
 * or a null key keeps the SDK from starting and creates no account. Account and token state are
 * read from the server, library events from the list the harness records.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.hal.BrirotoService;
import com.briroto.server.BrirotoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Starting the SDK against the server stand-in: account creation, sign-in and re-sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAccountTest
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

    @Test
    public void startCreatesAnAccountAndSignsIn()
    {
        GBriroto briroto = h.startSignedIn();

        assertTrue(briroto.isStarted());
        assertTrue(briroto.hasUserAccount());
        // Start creates exactly one account, and that account owns the token.
        assertEquals(1, h.server.getAccounts().size());
        assertEquals(h.server.getAccounts().get(0), h.server.getTokenAccount(briroto.getAccessToken()));
        // The event list is the failure message, so a failed check shows what was heard.
        assertTrue(h.events.toString(), h.events.contains("1/4"));
    }

    @Test
    public void aRefusedTokenMakesItSignInAgainWithTheSameAccount()
    {
        GBriroto briroto = h.startSignedIn();
        String first = briroto.getAccessToken();
        BrirotoServer.Account account = h.server.getAccounts().get(0);
        // Revoking every token makes the next request with the old one fail.
        h.server.revokeTokens();

        // Refused with 401, the consent post goes through after a new sign-in and the SDK's
        // longest back-off (60 s, +-50 %)
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);

        // The 1 s step lets the back-off delay pass on the looper's clock within the wall-time
        // limit.
        assertTrue(SdkHarness.waitFor(() -> null != account.consent, Duration.ofSeconds(1)));
        assertNotEquals(first, briroto.getAccessToken());
        assertEquals(account, h.server.getTokenAccount(briroto.getAccessToken()));
        // Still one account, so the new sign-in reused it instead of creating another.
        assertEquals(1, h.server.getAccounts().size());
        assertEquals(BrirotoConstants.USER_CONSENT_YES(), account.consent.get("consent").getAsString());
    }

    @Test
    public void startRefusesWithoutABaseUrlOrKey()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Four bad settings: null URL, empty URL, an ftp URL, and a good URL with a null key.
        String[][] settings = { { null, SdkHarness.API_KEY }, { "", SdkHarness.API_KEY },
            { "ftp://127.0.0.1/", SdkHarness.API_KEY }, { h.server.getBaseUrl(), null } };
        for (String[] setting : settings)
        {
            GBriroto briroto = BrirotoFactory.createBriroto(app, setting[0], setting[1]);
            briroto.start();
            assertFalse(setting[0], briroto.isStarted());
            // After a refused start the service holds no instance.
            assertNull(BrirotoService._briroto);
        }
        // Gives any stray request time to reach the server before checking that no account was
        // made.
        SdkHarness.settle();
        assertTrue(h.server.getAccounts().isEmpty());
    }
}
