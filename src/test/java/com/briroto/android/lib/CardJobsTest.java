package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GCard;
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

/** Card jobs of the SDK (CardManager and the card actions) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardJobsTest
{
    private SdkHarness h;
    private CardChatGroupRoutes cards;
    private GBrirotoPrivate briroto;
    private GCardManagerPrivate manager;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        cards = CardChatGroupRoutes.of(h.server);
        cards.addCardType("trip", "Trip", "travel");
        briroto = (GBrirotoPrivate)h.startSignedIn();
        briroto.getConfig().setCardsEnabled(true);
        manager = briroto.getCardManagerPrivate();
        manager.addListener((source, type, mask, target) -> heard.add(type + "/" + mask));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    /** Ann's card with an invite; the SDK user joins it by the invite code. */
    private GCardPrivate join() throws Exception
    {
        // The first list (empty) must be in before the join, else it drops the card being joined
        assertTrue(SdkHarness.waitFor(() -> heard.contains("21/8")));
        BrirotoServer.Client ann = h.server.client("other-app");
        String annId = ann.signUp();
        Card held = cards.createCard(annId, "trip", "Weekend");
        String code = cards.createCardInvite(held.id, annId).code;
        assertNotNull(briroto.decodeInvite(code, 0));
        assertTrue(SdkHarness.waitFor(() -> (1 == manager.getCards().length()) && (null != manager.getCards().at(0).getSelfMember())));
        return (GCardPrivate)manager.getCards().at(0);
    }

    private String selfId()
    {
        return h.server.getTokenAccount(briroto.getAccessToken()).id;
    }

    @Test
    public void joinByInviteThenListTypesCardsAndFetchTheCard() throws Exception
    {
        assertTrue(SdkHarness.waitFor(() -> heard.contains("21/32")));
        assertNotNull(manager.findCardTypeById("trip"));

        GCardPrivate card = join();
        Card held = cards.getCard(card.getId());
        assertNotNull(held);
        assertEquals(2, held.members.size());
        assertEquals(selfId(), card.getSelfMember().getUserId());

        // The list from the server keeps the joined card and brings in its name
        manager.handleCardsFeedNotification(null);
        assertTrue(SdkHarness.waitFor(() -> "Weekend".equals(card.getName())));
        assertEquals(1, manager.getCards().length());
        assertTrue(manager.getCards().at(0) == card);

        new CardRefresh(briroto, card, true, true, false).start();
        assertTrue(SdkHarness.waitFor(() -> 2 == card.getMembers().length()));

        // A member update: Ann's shared ticket reaches her member on the next fetch
        CardChatGroupRoutes.Member ann = held.members.get(0);
        JsonObject shared = new JsonObject();
        shared.addProperty("ticket_id", "t1");
        shared.addProperty("invite_code", "ABCD-EFGH");
        ann.ticket = shared;
        new CardRefresh(briroto, card, true, false, false).start();
        GCardMember annMember = card.getMembers().at(0).isSelf() ? card.getMembers().at(1) : card.getMembers().at(0);
        assertTrue(SdkHarness.waitFor(() -> null != annMember.getTicket()));
        assertEquals("ABCD-EFGH", annMember.getTicket().getInviteCode());
    }

    @Test
    public void anUnknownCardOrInviteIsRefused() throws Exception
    {
        GCardPrivate card = join();
        cards.getCard(card.getId()).members.removeIf(member -> member.account.id.equals(selfId()));
        new CardRefresh(briroto, card, true, false, false).start();
        assertTrue(SdkHarness.waitFor(() -> 0 == manager.getCards().length()));

        List<String> cardEvents = new ArrayList<String>();
        manager.addListener((source, type, mask, target) -> {
            if ((21 == type) && (2 == mask))
            {
                ((GCard)target).addListener((s, t, m, o) -> cardEvents.add(t + "/" + m));
            }
        });
        assertNotNull(briroto.decodeInvite("ABCD-EFGH-JKLM", 0));
        assertTrue(SdkHarness.waitFor(() -> cardEvents.contains("22/16384")));
        assertNull(manager.getCards().at(0).getId());
    }

    @Test
    public void shareATicketToTheCard() throws Exception
    {
        GCardPrivate card = join();
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        GTicket ticket = BrirotoFactory.createTicket(3600000L, "With the group", null);
        GCardTicketBuilder builder = BrirotoFactory.createCardTicketBuilder(0);
        builder.setTicket(ticket);

        assertTrue(card.startSharing(builder.getCardTicket()));
        CardChatGroupRoutes.Member self = cards.getCard(card.getId()).member(selfId());
        assertTrue(SdkHarness.waitFor(() -> null != self.ticket));
        assertEquals(ticket.getId(), self.ticket.get("ticket_id").getAsString());
        GCardMember member = card.getSelfMember();
        assertEquals(ticket.getId(), member.getTicket().getTicketId());
        assertEquals(self.ticket.get("invite_code").getAsString(), member.getTicket().getInviteCode());
        // The card id appended before the ticket existed reaches the server's ticket
        BrirotoServer.Ticket held = h.server.getTicket(ticket.getId());
        assertTrue(SdkHarness.waitFor(() -> null != held.property("card_id")));
        assertEquals(card.getId(), held.property("card_id").getAsString());
    }

    @Test
    public void activityAcknowledgeRenameAndRemovals() throws Exception
    {
        GCardPrivate card = join();
        Card held = cards.getCard(card.getId());

        Primitive data = new Primitive(2);
        data.put("text", "see you there");
        assertTrue(card.createEvent("note", data, null));
        assertTrue(SdkHarness.waitFor(() -> "note".equals(held.activity.get(held.activity.size() - 1).get("type").getAsString())));
        assertEquals("see you there", held.activity.get(held.activity.size() - 1).getAsJsonObject("data").get("text").getAsString());

        CardMemberUpdater updater = new CardMemberUpdater(briroto, card);
        updater.requestCardRefresh();
        CardChatGroupRoutes.Member self = held.member(selfId());
        assertTrue(SdkHarness.waitFor(() -> (0 != self.lastAcknowledge)
            && (self.lastAcknowledge == ((CardMemberStateImpl)card.getSelfMember().getState()).getLastAcknowledgeTime())));
        card.setName("Long weekend");
        updater.requestCardRename();
        assertTrue(SdkHarness.waitFor(() -> "Long weekend".equals(held.name)));

        JsonObject poi = new JsonObject();
        poi.addProperty("type", "poi");
        GCardObjectPrivate object = (GCardObjectPrivate)LibFactory.createCardObject();
        object.setId(cards.addCardObject(held.id, selfId(), poi));
        card.addObjectInternal(object);
        new CardObjectRemover(briroto, card, object).start();
        assertTrue(SdkHarness.waitFor(() -> held.objects.isEmpty() && (0 == ((CardImpl)card).getObjects().length())));

        CardChatGroupRoutes.CardInvite invite = cards.createCardInvite(held.id, selfId());
        GCardInvitePrivate cardInvite = (GCardInvitePrivate)BrirotoFactory.createCardInvite(
            BrirotoFactory.createInvite(BrirotoConstants.INVITE_TYPE_LINK, null, null));
        cardInvite.setId(invite.id);
        card.addInvite(cardInvite);
        new CardInviteRemover(briroto, card, cardInvite).start();
        assertTrue(SdkHarness.waitFor(() -> invite.deleted && (0 == card.getInvites().length())));
        assertFalse(card.getInvites().length() > 0);
    }
}
