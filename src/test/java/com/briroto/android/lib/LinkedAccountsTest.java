/*
 * Tests linking, refreshing, listing and unlinking accounts through GLinkedAccountsManager,
 * checking both the SDK's account objects and the records the server holds, which are read back or
 * dropped through MiscRoutes. Each test starts the SDK with consent and waits for the list fetched
 * at start; only then is a listener added that records every event code in codes, and the tests
 * wait on particular codes appearing there. An account's state is checked right after a call,
 * before the answer, and again once the matching code has been heard.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GLinkedAccount;
import com.briroto.android.api.GLinkedAccountsManager;
import com.briroto.server.MiscRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Linking, refreshing, listing and unlinking accounts through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkedAccountsTest
{
    private SdkHarness h;
    /**
     * Gives the test direct access to the server's linked account records, so it can read or drop
     * them past the SDK.
     */
    private MiscRoutes misc;
    /**
     * Filled by the listener added in start; a new list per test, since JUnit makes a new instance
     * for each test method.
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

    private GLinkedAccountsManager start()
    {
        GLinkedAccountsManager accounts = SdkSteps.startWithConsent(h).getLinkedAccountsManager();
        // the list fetched at start is in, so its answer stands for none of the test's own
        assertTrue(SdkHarness.waitFor(() -> accounts.isSynced()));
        // Only the event code is kept; the type and target passed to the listener are dropped.
        accounts.addListener((source, type, code, target) -> codes.add(code));
        return accounts;
    }

    private String self()
    {
        // The self user's id is the key under which the server keeps its linked account records.
        return h.briroto.getUserManager().getSelf().getId();
    }

    @Test
    public void linkRefreshListAndUnlink()
    {
        GLinkedAccountsManager accounts = start();
        GLinkedAccount email = accounts.link("email", BrirotoFactory.createEmailAccountProfile("ann@example.com"));
        // Right after link, before the server answers, the state is 1; it becomes 2 once code 1
        // has been heard.
        assertEquals(1, email.getState());
        assertTrue(SdkHarness.waitFor(() -> codes.contains(1)));
        assertEquals(2, email.getState());
        assertEquals("ann@example.com", email.getUserName());
        // The SDK account takes its id from the record the server created.
        assertEquals(misc.getLinkedAccount(self(), "email").get("id").getAsString(), email.getId());

        accounts.refresh("email", BrirotoFactory.createEmailAccountProfile("ann@example.org"));
        // A refresh puts the account in state 7 until code 16 arrives, then it returns to 2.
        assertEquals(7, email.getState());
        assertTrue(SdkHarness.waitFor(() -> codes.contains(16)));
        assertEquals(2, email.getState());
        // The new address has reached the server's record.
        assertEquals("ann@example.org", misc.getLinkedAccount(self(), "email").get("username").getAsString());

        // the list from the server keeps the same object for a known type
        assertTrue(accounts.refresh());
        assertTrue(SdkHarness.waitFor(() -> codes.contains(64)));
        assertEquals(1, accounts.getAccounts().length());
        // assertEquals with the object held since link shows the list kept that same account,
        // which is why email already shows the refreshed address.
        assertEquals(email, accounts.getAccount("email"));
        assertEquals("ann@example.org", email.getUserName());

        accounts.unlink("email");
        // Code 4 follows the unlink, after which the account is gone from both the manager and the
        // server.
        assertTrue(SdkHarness.waitFor(() -> codes.contains(4)));
        assertNull(accounts.getAccount("email"));
        assertNull(misc.getLinkedAccount(self(), "email"));
    }

    @Test
    public void refusedLinkAndRefreshReportTheirFailures() throws Exception
    {
        // someone else holds this address already
        com.briroto.server.BrirotoServer.Client other = h.server.client(SdkHarness.API_KEY);
        // Same API key, but a separate sign-up, so the address ends up linked to a different
        // account than the SDK's user.
        other.signUp();
        com.google.gson.JsonObject profile = new com.google.gson.JsonObject();
        profile.addProperty("type", "email");
        profile.addProperty("address", "bob@example.com");
        other.ok("POST", "users/self/linked_accounts", profile);

        GLinkedAccountsManager accounts = start();
        GLinkedAccount taken = accounts.link("email", BrirotoFactory.createEmailAccountProfile("bob@example.com"));
        // Code 2 marks the refused link; the manager keeps no account of that type, but the
        // returned object still carries the server's error.
        assertTrue(SdkHarness.waitFor(() -> codes.contains(2)));
        assertNull(accounts.getAccount("email"));
        assertEquals("account_in_use", ((ServerError)taken.getError()).getError());

        GLinkedAccount phone = accounts.link("phone", BrirotoFactory.createPhoneAccountProfile("+41791234567"));
        assertTrue(SdkHarness.waitFor(() -> 2 == phone.getState()));
        // Dropping the phone record on the server alone makes the SDK's following refresh of it
        // end with code 32.
        misc.dropLinkedAccount(self(), "phone");
        accounts.refresh("phone", BrirotoFactory.createPhoneAccountProfile("+41791234568"));
        assertTrue(SdkHarness.waitFor(() -> codes.contains(32)));
        assertNotNull(accounts.getAccount("phone"));
        // After that code the account is still listed and its error is null.
        assertNull(phone.getError());
    }
}
