/*
 * Each test signs in through the harness after registering an echo route that records its "data"
 * parameter, and listens on the notification center, storing each event as "code:target". The
 * tests hand JSON payloads to handleRemoteNotification and then check the server calls, the SDK
 * events that the harness collects in h.events as "type/code", and the pushed entries.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.GBriroto;
import com.briroto.server.BrirotoServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Push payloads handed to handleRemoteNotification reach their handlers and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest
{
    private SdkHarness h;
    private GBriroto briroto;
    /**
     * Synchronized because the server's route handler adds to it.
     */
    private final List<String> echoes = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> pushed = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        h.server.route("POST", "users/self/echo", true, call -> {
            echoes.add(call.param("data"));
            return new JsonObject();
        });
        briroto = h.startSignedIn();
        ((GBrirotoPrivate)briroto).getNotificationCenter().addListener((source, type, code, target) -> pushed.add(code + ":" + target));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    @Test
    public void anEchoIsAnsweredAndAnInviteIsLookedUp() throws Exception
    {
        briroto.handleRemoteNotification("{\"type\":\"n_echo\",\"data\":\"e-42\"}");
        assertTrue(SdkHarness.waitFor(() -> echoes.contains("e-42")));
        // The echo becomes the first pushed event, code 32, with its data as target.
        assertEquals("32:e-42", pushed.get(0));

        // A second account on the same API key creates the ticket and the link invite that the
        // payload refers to.
        BrirotoServer.Client other = h.server.client(SdkHarness.API_KEY);
        other.signUp();
        String ticket = other.createTicket(3600000L, "Dana", "On my way").get("id").getAsString();
        String code = other.createInvite(ticket, "link", null);
        briroto.handleRemoteNotification("{\"type\":\"n_invite\",\"code\":\"" + code + "\"}", "+41790000000");
        assertEquals("1:" + code, pushed.get(1));
        assertTrue(SdkHarness.waitFor(() -> h.events.contains("1/1048576")));
    }

    @Test
    public void aDataValueForAViewedUserReachesTheApp() throws Exception
    {
        BrirotoServer.Client ann = h.server.client(SdkHarness.API_KEY);
        String annId = ann.signUp();
        String code = ann.createInvite(ann.createTicket(3600000L, "Ann", "On my way").get("id").getAsString(), "link", null);
        briroto.handleRemoteNotification("{\"type\":\"n_invite\",\"code\":\"" + code + "\"}");
        // Looking up the invite makes Ann known to the user manager.
        assertTrue(SdkHarness.waitFor(() -> null != briroto.getUserManager().findUserByUserId(annId)));
        List<GUserMessage> messages = Collections.synchronizedList(new ArrayList<GUserMessage>());
        // Only messages about users are kept; other event targets are ignored.
        briroto.addListener((source, listener, events, target) -> {
            if (target instanceof GUserMessage)
            {
                messages.add((GUserMessage)target);
            }
        });

        briroto.handleRemoteNotification("{\"type\":\"n_data_value\",\"id\":\"" + annId
            + "\",\"data\":{\"t\":1700000000000,\"pid\":0,\"n\":\"eta\",\"v\":600000}}");
        assertTrue(SdkHarness.waitFor(() -> !messages.isEmpty()));
        assertTrue(h.events.contains("65538/4096"));
        // The newest pushed entry carries code 8.
        assertTrue(pushed.get(pushed.size() - 1).startsWith("8:"));
        assertSame(briroto.getUserManager().findUserByUserId(annId), messages.get(0).getUser());
        assertEquals("eta", messages.get(0).getData().getName());
        assertEquals(600000L, messages.get(0).getData().getValue().getLong());
    }

    @Test
    public void aNewFavoritesVersionInTheNextRunIsKeptAndNotFetchedAgain() throws Exception
    {
        List<String> fetches = Collections.synchronizedList(new ArrayList<String>());
        // Answers with an empty list and the account's current version, recording the version
        // served on each fetch.
        h.server.route("GET", "users/self/favorites", true, call -> {
            fetches.add(Integer.toString(call.account.favoritesVersion));
            JsonObject answer = new JsonObject();
            answer.add("favorites", new JsonArray());
            answer.addProperty("version", Integer.toString(call.account.favoritesVersion));
            return answer;
        });
        BrirotoServer.Account account = h.server.getTokenAccount(briroto.getAccessToken());
        account.favoritesVersion = 1;
        briroto.handleRemoteNotification("{\"type\":\"n_sync\",\"favorites\":\"1\"}");
        assertTrue(SdkHarness.waitFor(() -> h.events.contains("18/1")));
        // Stops and settles so that the first run's list, version and time are stored before the
        // next run starts.
        briroto.stop();
        SdkHarness.settle();

        // the next run hears of version 2 before anything read its stored list
        h.events.clear();
        briroto = h.startSignedIn();
        // The second run hears of version 2 before reading its stored list, and still fetches once
        // and fires 18/1.
        account.favoritesVersion = 2;
        briroto.handleRemoteNotification("{\"type\":\"n_sync\",\"favorites\":\"2\"}");
        assertTrue(SdkHarness.waitFor(() -> h.events.contains("18/1")));
        // The same version again now matches the held one, so no fetch follows; waitFor runs out
        // and returns false.
        briroto.handleRemoteNotification("{\"type\":\"n_sync\",\"favorites\":\"2\"}");
        assertFalse(SdkHarness.waitFor(() -> fetches.size() > 2));
        // Exactly one fetch per run, in version order.
        assertEquals(Arrays.asList("1", "2"), fetches);
    }

    @Test
    public void unreadablePayloadsAreIgnored()
    {
        // Covers text that is not JSON, a missing type, an unknown type and an echo without data.
        briroto.handleRemoteNotification("not json");
        briroto.handleRemoteNotification("{\"data\":\"no type\"}");
        briroto.handleRemoteNotification("{\"type\":\"n_unknown\",\"data\":\"x\"}");
        briroto.handleRemoteNotification("{\"type\":\"n_echo\"}");
        SdkHarness.settle();
        // None of them produced a pushed event or an echo call.
        assertTrue(pushed.isEmpty());
        assertTrue(echoes.isEmpty());
    }
}
