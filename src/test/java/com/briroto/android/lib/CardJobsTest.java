/*
 * Runs card operations of GCardManager and GCard against CardChatGroupRoutes mounted on the
 * harness server. A signed-in SDK instance with cards enabled joins another account's card through
 * an invite code. Each test then changes state on one side, SDK or server, and waits until the
 * other side shows it. Manager events are logged as type/mask strings, and the tests wait on
 * particular pairs before going on.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCard;
import com.briroto.android.api.GCardInvite;
import com.briroto.android.api.GCardManager;
import com.briroto.android.api.GCardMember;
import com.briroto.android.api.GCardTicketBuilder;
import com.briroto.android.api.GTicket;
import com.briroto.server.BrirotoServer;
import com.briroto.server.CardChatGroupRoutes;
import com.briroto.server.CardChatGroupRoutes.Card;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Card jobs of the SDK through GCardManager and GCard against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardJobsTest
{
    /**
     * Card routes, SDK instance, manager and the other account's client are rebuilt for each test.
     */
    private SdkHarness h;
    private CardChatGroupRoutes cards;
    private GBriroto briroto;
    private GCardManager manager;
    private BrirotoServer.Client ann;
    /**
     * Holds manager events as "type/mask" strings in arrival order; join() and the first test wait
     * on entries here.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        cards = CardChatGroupRoutes.of(h.server);
        // The card type is registered before sign-in, so the card types the SDK reads include it.
        cards.addCardType("trip", "Trip", "travel");
        briroto = h.startSignedIn();
        // Cards are enabled before the manager is fetched and its listener attached.
        briroto.getConfig().setCardsEnabled(true);
        manager = briroto.getCardManager();
        manager.addListener((source, type, mask, target) -> heard.add(type + "/" + mask));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    /** Ann's card with an invite; the SDK user joins it by the invite code. */
    private GCard join() throws Exception
    {
        // The first list (empty) must be in before the join, else it drops the card being joined
        assertTrue(SdkHarness.waitFor(() -> heard.contains("21/8")));
        // A second client of the same server acts as the card's owner and the invite's creator.
        ann = h.server.client("other-app");
        String annId = ann.signUp();
        Card held = cards.createCard(annId, "trip", "Weekend");
        String code = cards.createCardInvite(held.id, annId).code;
        // The invite code is handed to the SDK the way a received invite would be.
        assertNotNull(briroto.decodeInvite(code, 0));
        // The join counts as done only once the card is listed and carries a self member, not
        // merely when it is listed.
        assertTrue(SdkHarness.waitFor(() -> (1 == manager.getCards().length()) && (null != manager.getCards().at(0).getSelfMember())));
        return manager.getCards().at(0);
    }

    private String selfId()
    {
        // Resolves the SDK user's server account from its access token, so server-side members can
        // be matched to it.
        return h.server.getTokenAccount(briroto.getAccessToken()).id;
    }

    @Test
    public void membersAndAMembersTicketArriveOnNotifications() throws Exception
    {
        // Waits for the 21/32 manager event before reading card types, since the lookup at the
        // next line needs them loaded.
        assertTrue(SdkHarness.waitFor(() -> heard.contains("21/32")));
        assertEquals("Trip", manager.findCardTypeById("trip").getName());

        GCard card = join();
        // Straight after the join only the SDK user is known as a member.
        assertEquals(1, card.getMembers().length());
        assertEquals(selfId(), card.getSelfMember().getUserId());

        // A card push brings in Ann, the other member
        briroto.handleRemoteNotification("{\"type\":\"n_card\",\"card_id\":\"" + card.getId() + "\"}");
        assertTrue(SdkHarness.waitFor(() -> 2 == card.getMembers().length()));
        assertEquals("Weekend", card.getName());
        // The self member's position in the list is not fixed, so the other member is picked by
        // isSelf.
        GCardMember annMember = card.getMembers().at(0).isSelf() ? card.getMembers().at(1) : card.getMembers().at(0);

        // Ann shares a ticket on the card: the cards feed push brings it to her member with its ticket
        String ticketId = ann.createTicket(3600000L, "Ann", "On the way").get("id").getAsString();
        JsonObject shared = new JsonObject();
        shared.addProperty("ticket_id", ticketId);
        shared.addProperty("invite_code", ann.createInvite(ticketId, "link", null));
        // The ticket is attached to the card on the server only; the SDK learns of it from the
        // feed push that follows.
        ann.ok("POST", "cards/" + card.getId() + "/ticket", shared);
        briroto.handleRemoteNotification("{\"type\":\"n_cards_feed\"}");
        // Waits for both the member's ticket entry and the GTicket it resolves to.
        assertTrue(SdkHarness.waitFor(() -> (null != annMember.getTicket()) && (null != annMember.getTicket().getTicket())));
        assertEquals(ticketId, annMember.getTicket().getTicketId());
        assertEquals(1, manager.getCards().length());
        // The feed update keeps the existing GCard object instead of replacing it with a new one.
        assertTrue(manager.getCards().at(0) == card);
    }

    @Test
    public void anUnknownCardOrInviteIsRefused() throws Exception
    {
        GCard card = join();
        // The SDK user is removed from the card on the server only, so the card is dropped on the
        // next server response.
        cards.getCard(card.getId()).members.removeIf(member -> member.account.id.equals(selfId()));
        // acknowledge() still returns true; the card only goes away once the server's answer is
        // processed.
        assertTrue(card.acknowledge());
        assertTrue(SdkHarness.waitFor(() -> 0 == manager.getCards().length()));

        List<String> cardEvents = new ArrayList<String>();
        // Attaches a listener to each card the manager adds (event 21/2), so events on the card
        // made for the next invite are caught.
        manager.addListener((source, type, mask, target) -> {
            if ((21 == type) && (2 == mask))
            {
                ((GCard)target).addListener((s, t, m, o) -> cardEvents.add(t + "/" + m));
            }
        });
        // An unknown invite code is still accepted for decoding; the refusal shows up later as a
        // card event.
        assertNotNull(briroto.decodeInvite("ABCD-EFGH-JKLM", 0));
        assertTrue(SdkHarness.waitFor(() -> cardEvents.contains("22/16384")));
        // The card added for the unknown invite never receives a server id.
        assertNull(manager.getCards().at(0).getId());
    }

    @Test
    public void shareATicketToTheCard() throws Exception
    {
        GCard card = join();
        // Consent is granted and confirmed before sharing starts.
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        GTicket ticket = BrirotoFactory.createTicket(3600000L, "With the group", null);
        GCardTicketBuilder builder = BrirotoFactory.createCardTicketBuilder(0);
        builder.setTicket(ticket);

        // startSharing returns true at once; the server side is checked by waiting below.
        assertTrue(card.startSharing(builder.getCardTicket()));
        CardChatGroupRoutes.Member self = cards.getCard(card.getId()).member(selfId());
        assertTrue(SdkHarness.waitFor(() -> null != self.ticket));
        assertEquals(ticket.getId(), self.ticket.get("ticket_id").getAsString());
        GCardMember member = card.getSelfMember();
        assertEquals(ticket.getId(), member.getTicket().getTicketId());
        // The invite code the server stored for the member equals the one the SDK reports.
        assertEquals(self.ticket.get("invite_code").getAsString(), member.getTicket().getInviteCode());
        // The card id appended before the ticket existed reaches the server's ticket
        BrirotoServer.Ticket held = h.server.getTicket(ticket.getId());
        // The card id reaches the server's ticket some time after the ticket itself, so it is
        // waited for separately.
        assertTrue(SdkHarness.waitFor(() -> null != held.property("card_id")));
        assertEquals(card.getId(), held.property("card_id").getAsString());

        // A refresh decoding our member again keeps the shared ticket running
        assertTrue(card.refresh());
        assertTrue(SdkHarness.waitFor(() -> 2 == card.getMembers().length()));
        assertTrue(ticket.isActive());
        // The refresh keeps the same GTicket object rather than decoding a new one.
        assertTrue(member.getTicket().getTicket() == ticket);
    }

    @Test
    public void activityAcknowledgeRenameAndRemovals() throws Exception
    {
        GCard card = join();
        Card held = cards.getCard(card.getId());

        Primitive data = new Primitive(2);
        data.put("text", "see you there");
        // createEvent is reached through GCardPrivate, not the public GCard interface.
        assertTrue(((GCardPrivate)card).createEvent("note", data, null));
        // Only the newest activity entry is checked, since the card may already hold earlier ones.
        assertTrue(SdkHarness.waitFor(() -> "note".equals(held.activity.get(held.activity.size() - 1).get("type").getAsString())));
        assertEquals("see you there", held.activity.get(held.activity.size() - 1).getAsJsonObject("data").get("text").getAsString());

        assertTrue(card.acknowledge());
        CardChatGroupRoutes.Member self = held.member(selfId());
        // The server's acknowledge time must be set and equal to the time kept in the SDK's self
        // member state.
        assertTrue(SdkHarness.waitFor(() -> (0 != self.lastAcknowledge)
            && (self.lastAcknowledge == ((CardMemberStateImpl)card.getSelfMember().getState()).getLastAcknowledgeTime())));
        assertTrue(card.rename("Long weekend"));
        assertTrue(SdkHarness.waitFor(() -> "Long weekend".equals(held.name)));

        // An object and an invite added on the server reach the card on a refresh, and are removed from it
        JsonObject poi = new JsonObject();
        poi.addProperty("type", "poi");
        String objectId = cards.addCardObject(held.id, selfId(), poi);
        // With the invite made in join(), this second invite gives the card 2 invites after the
        // refresh.
        CardChatGroupRoutes.CardInvite invite = cards.createCardInvite(held.id, selfId());
        assertTrue(card.refresh());
        assertTrue(SdkHarness.waitFor(() -> (1 == card.getObjects().length()) && (2 == card.getInvites().length())));
        assertEquals(objectId, card.getObjects().at(0).getId());
        assertTrue(card.removeObject(card.getObjects().at(0)));
        assertTrue(SdkHarness.waitFor(() -> held.objects.isEmpty() && (0 == card.getObjects().length())));

        // The order of the two invites is not fixed, so the one to delete is matched by id.
        GCardInvite cardInvite = invite.id.equals(card.getInvites().at(0).getId()) ? card.getInvites().at(0) : card.getInvites().at(1);
        assertEquals(invite.code, cardInvite.getInvite().getCode());
        assertTrue(card.deleteInvite(cardInvite));
        // The server marks the invite deleted and the card keeps only the invite from join().
        assertTrue(SdkHarness.waitFor(() -> invite.deleted && (1 == card.getInvites().length())));
    }
}
