package com.briroto.android.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GTicket;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.GVector;
import com.briroto.android.lib.SdkHarness;
import com.briroto.android.lib.json.JsonSerializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's consumer and the phone's provider, both from RpcFactory, joined back to back in memory
 * over a GBriroto signed in to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RpcSessionTest
{
    /** One direction of the link: what a side sends reaches the peer's dataReceived on the main looper, as over IPC. */
    static class Pipe implements GMessageGateway
    {
        final List<String> sent = new ArrayList<String>();
        final List<GConnection> disconnects = new ArrayList<GConnection>();
        GRpcComponent peer;
        GConnection peerConnection;

        @Override
        public void sendData(GConnection connection, GPrimitive data)
        {
            sendData(connection, JsonSerializer.toString(data));
        }

        @Override
        public void sendData(GConnection connection, final String data)
        {
            sent.add(data);
            new Handler(Looper.getMainLooper()).post(() -> peer.dataReceived(peerConnection, data));
        }

        @Override
        public void disconnect(GConnection connection)
        {
            disconnects.add(connection);
        }
    }

    private SdkHarness h;
    private GBriroto briroto;
    private final GRpcComponent consumer = RpcFactory.createConsumer();
    private final GRpcComponent provider = RpcFactory.createProvider();
    private final GConnection appSide = RpcFactory.createConnection("auto", 200L);
    private final GConnection phoneSide = RpcFactory.createConnection("client1", 200L);
    private final Pipe toPhone = new Pipe();
    private final Pipe toApp = new Pipe();
    private final List<Object[]> events = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        briroto = h.startSignedIn();
        toPhone.peer = provider;
        toPhone.peerConnection = phoneSide;
        toApp.peer = consumer;
        toApp.peerConnection = appSide;
        consumer.addListener(new GEventListener() {
            @Override
            public void eventsOccurred(GBriroto source, int type, int code, Object extra)
            {
                events.add(new Object[] { type, code, extra });
            }
        });
        // Wired as the app's messenger and the phone app's IPC service do it.
        consumer.start(null);
        provider.attachGateway(toApp);
        provider.start(briroto);
        provider.connected(phoneSide);
        appSide.setBrand("auto");
    }

    @After
    public void tearDown()
    {
        provider.stop();
        h.close();
    }

    private Object event(int type, int code)
    {
        for (Object[] e : events)
        {
            if (((Integer)e[0] == type) && ((Integer)e[1] == code))
            {
                return (null == e[2]) ? "" : e[2];
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private GVector<GTicket> recentTickets(boolean active, boolean expired)
    {
        events.clear();
        RpcMethods.getRecentTickets(consumer, active, expired);
        assertTrue(SdkHarness.waitFor(() -> null != event(2, 2048)));
        return (GVector<GTicket>)event(2, 2048);
    }

    private GTicket send(String message)
    {
        GTicket ticket = BrirotoFactory.createTicket(3600000L, message, null);
        ticket.addInvite(BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_EMAIL, "Bob", "bob@example.com"));
        assertTrue(briroto.sendTicket(ticket));
        assertTrue(SdkHarness.waitFor(() -> (null != ticket.getId()) && ticket.isActive()));
        return ticket;
    }

    @Test
    public void handshakeCompletesAndRecentTicketsListsTheActiveTickets()
    {
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        GTicket ended = send("Earlier");
        assertTrue(ended.expire());
        assertTrue(SdkHarness.waitFor(() -> !ended.isActive()));
        GTicket active = send("Leaving now");

        consumer.attachGateway(toPhone);
        consumer.connected(appSide);
        assertTrue(SdkHarness.waitFor(() -> null != event(1, 1)));
        assertEquals("auto", phoneSide.getBrand());
        assertEquals(1.6, phoneSide.getProtocol().getConsumerVersion(), 0.0);
        assertTrue(toApp.disconnects.isEmpty());

        // (false, true) is how the app asks for the active tickets with their details
        GVector<GTicket> tickets = recentTickets(false, true);
        assertEquals(1, tickets.length());
        GTicket got = tickets.at(0);
        assertEquals(active.getId(), got.getId());
        assertEquals("Leaving now", got.getMessage());
        assertEquals(active.getStartTime(), got.getStartTime());
        assertEquals(active.getExpireTime(), got.getExpireTime());
        assertEquals("bob@example.com", got.getInvites().at(0).getAddress());

        // (true, false): the recents, expired ones included, newest first
        tickets = recentTickets(true, false);
        assertEquals(2, tickets.length());
        assertEquals(active.getId(), tickets.at(0).getId());
        assertEquals(ended.getId(), tickets.at(1).getId());
    }

    @Test
    public void shareToUnknownCardIsAnsweredWithTheFailure()
    {
        briroto.getConfig().setCardsEnabled(true);
        consumer.attachGateway(toPhone);
        consumer.connected(appSide);
        assertTrue(SdkHarness.waitFor(() -> null != event(1, 1)));

        toPhone.sendData(appSide, "{\"method\":\"share_to_card\",\"body\":{\"card_id\":\"nope\",\"ticket\":{\"duration\":3600000}}}");
        assertTrue(SdkHarness.waitFor(() -> null != event(2, 33554432)));
        GPrimitive body = (GPrimitive)event(2, 33554432);
        assertEquals("failed", body.getString("result"));
        assertEquals("invalid_access", body.getString("reason"));
    }

    @Test
    public void unsupportedOrInvalidVersionsAreRefused()
    {
        // Connected before the gateway is attached, so the consumer's own request stays unsent.
        consumer.connected(appSide);
        consumer.attachGateway(toPhone);

        // nothing but the handshake is answered before the session is set up
        toPhone.sendData(appSide, "{\"method\":\"get_recent_tickets\"}");
        assertTrue(SdkHarness.waitFor(() -> 1 == toApp.disconnects.size()));
        assertTrue(toApp.sent.isEmpty());

        toPhone.sendData(appSide, "{\"method\":\"session_request\",\"arguments\":{\"version\":\"2.0\"}}");
        assertTrue(SdkHarness.waitFor(() -> null != event(2, 0x100000)));
        GPrimitive answer = JsonSerializer.toPrimitive(toApp.sent.get(0)).get("arguments");
        assertEquals("failure", answer.getString("result"));
        assertEquals("version_not_supported", answer.getString("reason"));
        assertEquals(2, toApp.disconnects.size());

        for (String version : new String[] { "0.9", "1.05", "abc" })
        {
            toPhone.sendData(appSide, "{\"method\":\"session_request\",\"arguments\":{\"version\":\"" + version + "\"}}");
        }
        toPhone.sendData(appSide, "{\"method\":\"session_request\"}");
        assertTrue(SdkHarness.waitFor(() -> 6 == toApp.disconnects.size()));
        assertEquals("invalid_version", JsonSerializer.toPrimitive(toApp.sent.get(1)).get("arguments").getString("reason"));
        assertEquals("invalid_version", JsonSerializer.toPrimitive(toApp.sent.get(2)).get("arguments").getString("reason"));
        assertEquals("invalid_version", JsonSerializer.toPrimitive(toApp.sent.get(3)).get("arguments").getString("reason"));
        assertEquals("invalid_arguments", JsonSerializer.toPrimitive(toApp.sent.get(4)).get("arguments").getString("reason"));
        assertNull(event(1, 1));
        assertFalse(phoneSide.getProtocol().call(toApp, phoneSide, "recent_tickets_list", null));
    }
}
