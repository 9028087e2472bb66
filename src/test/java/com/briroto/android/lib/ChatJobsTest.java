/*
 * Drives the chat manager of a signed-in SDK against a local server with chat routes and a local
 * Pusher server, and records every chat event as a "type/mask/target" string. setUp starts Pusher
 * first, points the SDK at it through system properties, gives the chat routes the same Pusher and
 * creates room1, and only then signs in. tearDown undoes those steps. Each test makes a change,
 * then polls with SdkHarness.waitFor until the expected event string appears, and only after that
 * reads room or server state.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briroto.android.api.GChatManager;
import com.briroto.android.api.GChatRoom;
import com.briroto.server.BrirotoServer;
import com.briroto.server.CardChatGroupRoutes;
import com.google.gson.JsonObject;
import com.pusher.server.PusherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Chat jobs of the SDK (ChatManager, live messages over Pusher) against the server and Pusher stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatJobsTest
{
    private SdkHarness h;
    private PusherServer pusher;
    private CardChatGroupRoutes chat;
    private GChatManager manager;
    /**
     * Filled by the listener added in setUp; tests wait for exact "type/mask/target" entries
     * rather than reading state right away.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        pusher = new PusherServer();
        pusher.start();
        // Set before startSignedIn below and cleared in tearDown, so no later test class inherits
        // this host or the plain-connection setting.
        System.setProperty("briroto.pusher.host", pusher.getHostPort());
        System.setProperty("briroto.pusher.tls", "false");
        chat = CardChatGroupRoutes.of(h.server);
        // The chat routes publish through this same Pusher server, which lets a post made by
        // another client reach the SDK as a live message in the first test's last part.
        chat.setPusher(pusher);
        chat.createRoom("room1");
        manager = h.startSignedIn().getChatManager();
        // Joins type, mask and target with slashes, so one string such as "31/4/room1" identifies
        // an event together with its room.
        manager.addListener((source, type, mask, target) -> heard.add(type + "/" + mask + "/" + target));
    }

    @After
    public void tearDown()
    {
        h.close();
        pusher.stop();
        System.clearProperty("briroto.pusher.host");
        System.clearProperty("briroto.pusher.tls");
    }

    @Test
    public void roomFetchSendAndALiveMessageOverPusher() throws Exception
    {
        // A second client under another app id, whose post is the message the SDK later fetches.
        BrirotoServer.Client ann = h.server.client("other-app");
        ann.signUp();
        JsonObject hello = new JsonObject();
        hello.addProperty("contents", "hello");
        // Ann reads the room before she posts; the third test shows the server refuses a post from
        // a client that never joined the room.
        ann.ok("GET", "chat/rooms/room1/messages?after=0", null);
        ann.ok("POST", "chat/rooms/room1/messages", hello);

        // The wait below must come before getChatRoom, or the room may not hold the fetched
        // message yet.
        manager.registerChannel("room1");
        assertTrue(SdkHarness.waitFor(() -> heard.contains("31/4/room1")));
        GChatRoom room = manager.getChatRoom("room1");
        assertEquals(1, room.getChatMessages().length());
        assertEquals("hello", room.getChatMessages().at(0).getContents());
        assertEquals(1, manager.getChatRoomList().length());

        manager.sendMessage("hi Ann", "room1");
        assertTrue(SdkHarness.waitFor(() -> heard.contains("31/1/room1")));
        assertEquals(2, chat.getRoom("room1").messages.size());
        assertEquals("hi Ann", room.getChatMessages().at(1).getContents());
        // Ann's "hello" has sequence number 1 and this message 2, so the last read number becomes
        // 2.
        assertEquals(2, room.getLastReadSequenceNumber());

        // Requires exactly one subscriber on room1 before Ann posts again; a post published before
        // the SDK subscribes would never arrive as a live message.
        assertTrue(SdkHarness.waitFor(() -> manager.isConnected() && (1 == pusher.subscribers("room1"))));
        hello.addProperty("contents", "on my way");
        ann.ok("POST", "chat/rooms/room1/messages", hello);
        assertTrue(SdkHarness.waitFor(() -> heard.contains("31/16/room1")));
        assertEquals("on my way", room.getChatMessages().at(2).getContents());
        // Three messages now: hello (1), hi Ann (2), on my way (3).
        assertEquals(3, room.getSequenceNumber());
    }

    @Test
    public void predefinedMessagesOfAnOrganization()
    {
        chat.setPredefinedMessages("org7", Arrays.asList("On my way", "Running late"));
        manager.fetchPredefinedMessages("org7");
        assertTrue(SdkHarness.waitFor(() -> heard.contains("31/32/org7")));
        assertEquals(2, manager.getPredefinedMessages("org7").length());
        assertEquals("Running late", manager.getPredefinedMessages("org7").at(1).getMessage());

        // An organization with no predefined messages is reported with mask 64 instead of the mask
        // 32 seen for org7.
        manager.fetchPredefinedMessages("nobody");
        assertTrue(SdkHarness.waitFor(() -> heard.contains("31/64/nobody")));
    }

    @Test
    public void aMessageToARoomNotJoinedIsNotSent() throws Exception
    {
        // room2 exists on the server, but this user never joined it.
        chat.createRoom("room2");
        // Refused before any request: no send result, nothing reaches the server
        manager.sendMessage("anyone?", "room2");
        // Running the main looper's pending work first means the empty event list shows nothing
        // was reported, not that a report has yet to arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
        assertTrue(chat.getRoom("room2").messages.isEmpty());

        // The server refuses a post to a room the sender never joined as well
        BrirotoServer.Client ann = h.server.client("other-app");
        ann.signUp();
        JsonObject body = new JsonObject();
        body.addProperty("contents", "anyone?");
        // call returns the answer body, so the server's error field can be checked.
        JsonObject answer = ann.call("POST", "chat/rooms/room2/messages", body);
        assertEquals("not_joined", answer.getAsJsonObject("response").get("error").getAsString());
        assertTrue(chat.getRoom("room2").messages.isEmpty());
    }
}
