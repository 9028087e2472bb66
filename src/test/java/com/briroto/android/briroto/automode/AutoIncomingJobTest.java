package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.map.AutoMapUserItem;
import com.briroto.android.briroto.map.BrirotoUserBarFragment;
import com.briroto.android.core.GPrimitive;
import com.briroto.android.lib.json.JsonSerializer;
import com.briroto.server.BrirotoServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * What reaches the car from others: a ticket invite (accept, then the map) and a location request
 * (answered by sending a ticket).
 */
@RunWith(RobolectricTestRunner.class)
public class AutoIncomingJobTest extends CarAppJobBase
{
    /**
     * Records what the car app sends to the phone app; the invite test reads its
     * "ticket_invite_response" messages.
     */
    private PhoneAppTap tap;
    private BrirotoServer.Client ann;

    @Before
    @Override
    public void startCarApp() throws Exception
    {
        server.start();
        phoneApp = PhoneAppHost.installStandIn(server.getBaseUrl(), "test-key");
        // The tap goes onto the phone app before the activity is built, and tap.sent later reads
        // what it collected.
        tap = PhoneAppTap.install(phoneApp);
        controller = Robolectric.buildActivity(AutoMainActivity.class).setup();
        activity = controller.get();
        // Sign-in waits for an access token and grants consent; the tests can't proceed if it
        // fails.
        assertTrue(PhoneAppHost.signIn(phoneApp));
        ann = server.client("other-app");
        // The nickname is set on the server's account so that the car screens show "Ann".
        server.getAccount(ann.signUp()).nickname = "Ann";
    }

    private String text(View screen, int id)
    {
        return ((TextView)screen.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedTicketInviteOpensMap() throws Exception
    {
        // The invite arrives while the driver is on the Send screen.
        click(activity.findViewById(R.id.send_button));
        // Ann's ticket lasts an hour; its id is the ticket the link invite is made for.
        String ticketId = ann.createTicket(3600000L, "Ann", "On my way").get("id").getAsString();
        String code = ann.createInvite(ticketId, "link", null);
        // The phone app learns of the invite (its properties only) and hands it to the car.
        assertNotNull(phoneApp.getBriroto().decodeInvite(code, 1));

        assertTrue(shows("inviteConfirmationDialogFragment"));
        View alert = screen("inviteConfirmationDialogFragment");
        // While the invite dialog shows, the action bar keeps the car-mode title and the tab bar
        // is hidden.
        assertEquals(activity.getString(R.string.briroto_auto_mode_title), activity.getSupportActionBar().getTitle().toString());
        assertEquals(activity.getString(R.string.toast_received_glynpse), text(alert, R.id.message));
        assertEquals(String.format(activity.getString(R.string.briroto_received_from), "Ann"), text(alert, R.id.additional_details));
        assertEquals(View.GONE, activity.findViewById(R.id.tab_container).getVisibility());

        click(withText(alert, activity.getString(R.string.view_briroto_title)));
        assertTrue(shows("mapFragment"));
        assertTrue(activity.findViewById(R.id.tab_container).isShown());
        // Accepting must send exactly one response to the phone app, carrying the same code and
        // accepted set to true.
        List<String> responses = tap.sent("ticket_invite_response");
        assertEquals(1, responses.size());
        GPrimitive arguments = JsonSerializer.toPrimitive(responses.get(0)).get("arguments");
        assertEquals(code, arguments.getString("code"));
        assertTrue(arguments.getBool("accepted"));

        // The phone app views the accepted share: Ann joins the user bar.
        ListView bar = ((BrirotoUserBarFragment)activity.getSupportFragmentManager().findFragmentByTag("mapFragment")
                .getChildFragmentManager().findFragmentByTag("userBarFragment")).getListView();
        // The bar fills only after the phone app has loaded the share, so the test waits for the
        // adapter and two rows. Ann must be the row at index 1.
        assertTrue(PhoneAppHost.waitFor(() -> null != bar.getAdapter() && 2 == bar.getChildCount()));
        assertEquals("Ann", ((AutoMapUserItem)bar.getAdapter().getItem(1)).getUser().getNickname());

        // The tab bar's button returns to the menu.
        View back = activity.findViewById(R.id.button1);
        assertEquals(activity.getString(R.string.auto_back_to_menu), text(back, R.id.button1_text));
        click(back);
        assertTrue(activity.findViewById(R.id.send_button).isShown());
    }

    @Test
    public void requestAnsweredBySendingTicket() throws Exception
    {
        JsonObject body = new JsonObject();
        // 900000 ms is 15 minutes. The ticket sent in answer must copy this duration.
        body.addProperty("duration", 900000L);
        body.addProperty("message", "Where are you?");
        JsonObject replyTo = new JsonObject();
        replyTo.addProperty("type", "sms");
        replyTo.addProperty("address", "+15550199");
        replyTo.addProperty("name", "Ann");
        body.add("recipient", replyTo);
        // The request's id serves as the code that the phone app decodes.
        String code = ann.ok("POST", "tickets/request?type=link", body).getAsJsonObject().get("id").getAsString();
        assertNotNull(phoneApp.getBriroto().decodeInvite(code, 0));

        assertTrue(shows("requestReceivedDialogFragment"));
        View alert = screen("requestReceivedDialogFragment");
        // The expected text is two strings joined by a space and then formatted once with "Ann".
        assertEquals(String.format(activity.getString(R.string.share_prompt_briroto_user_1s) + " "
                + activity.getString(R.string.share_prompt_requested_location), "Ann"), text(alert, R.id.additional_details));
        click(withText(alert, activity.getString(R.string.main_send_briroto)));
        assertTrue(activity.findViewById(R.id.send_button).isShown());
        // Answering returns to the menu and posts the ticket. The invite is posted after the
        // ticket, so the test waits for both before reading them.
        String owner = phoneApp.getBriroto().getUserManager().getSelf().getId();
        assertTrue(PhoneAppHost.waitFor(() -> 1 == server.getTickets(owner).size()
                && !server.getTickets(owner).get(0).invites.isEmpty()));
        BrirotoServer.Ticket sent = server.getTickets(owner).get(0);
        assertEquals(900000L, sent.duration);
        // The invite goes to the address given in the request's recipient.
        assertEquals("+15550199", sent.invites.get(0).address);
    }
}
