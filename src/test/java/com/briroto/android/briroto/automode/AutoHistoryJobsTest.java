package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.BrirotoHelpers;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone app's recent tickets from the car: resend an ended one, add 15 minutes to and expire
 * an active one.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoHistoryJobsTest extends CarAppJobBase
{
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long HOUR = 3600000L;

    /** A ticket to Bob the phone app's user sent from the phone, as the server holds it. */
    private BrirotoServer.Ticket sentFromPhone(GTicket ticket)
    {
        ticket.addInvite(BrirotoFactory.createInvite(3, "Bob", "+15550111"));
        assertTrue(phoneApp.getBriroto().sendTicket(ticket));
        // A true from sendTicket is not enough: the ticket needs its id and the server its copy
        // before getTicket below can return it.
        assertTrue(PhoneAppHost.waitFor(() -> null != ticket.getId() && null != server.getTicket(ticket.getId())));
        return server.getTicket(ticket.getId());
    }

    /** Send, recents, the first recent ticket: its configurator. */
    private View openRecent(int instructions)
    {
        click(activity.findViewById(R.id.send_button));
        LinearLayout recents = screen("sendFragment").findViewById(R.id.list_container);
        // Clicking the first recent entry adds its card as child 1; the wait covers both the card
        // appearing and its text being set.
        click(recents.getChildAt(0));
        // The card says whether the share can be sent again or managed.
        String expected = activity.getString(instructions);
        assertTrue(PhoneAppHost.waitFor(() -> recents.getChildCount() > 1
                && ((TextView)recents.getChildAt(1).findViewById(R.id.instructions)).getText().toString().contains(expected)));
        click(recents.getChildAt(1));
        return screen("sendConfiguratorFragment");
    }

    @Test
    public void resendEndedTicket()
    {
        GTicket ticket = BrirotoFactory.createTicket(HOUR, "Leaving now", null);
        BrirotoServer.Ticket first = sentFromPhone(ticket);
        assertTrue(ticket.expire());
        // Both the server's copy and the phone app's ticket must have ended, or the card would
        // offer management instead of a resend.
        assertTrue(PhoneAppHost.waitFor(() -> !first.isActive(server.now()) && !ticket.isActive()));

        View configurator = openRecent(R.string.auto_send_instructions);
        click(withText(configurator, activity.getString(R.string.history_button_resend)));
        assertTrue(shows("sendConfirmationDialogFragment"));
        String owner = first.owner.id;
        // the ticket is created first, its invite posted after it
        assertTrue(PhoneAppHost.waitFor(() -> 2 == server.getTickets(owner).size()
                && !server.getTickets(owner).get(1).invites.isEmpty()));
        // Index 1 is the owner's second ticket, the resend; the expired original stays at 0.
        BrirotoServer.Ticket resent = server.getTickets(owner).get(1);
        assertTrue(resent.isActive(server.now()));
        assertEquals("+15550111", resent.invites.get(0).address);
        // A resend starts from the configurator's 30-minute default, not the old ticket's hour.
        assertEquals(1800000L, resent.duration);
    }

    @Test
    public void addFifteenMinutesThenExpireActiveTicket()
    {
        BrirotoServer.Ticket held = sentFromPhone(BrirotoFactory.createTicket(HOUR, "Leaving now", null));
        // The end time before adding, to measure how far it moves.
        long end = held.endTime;

        click(withText(openRecent(R.string.auto_manage_instructions), activity.getString(R.string.history_button_add_15)));
        assertTrue(shows("add15ConfirmationDialogFragment"));
        assertTrue(PhoneAppHost.waitFor(() -> held.endTime != end));
        // 15 × 60,000 = 900,000 ms added, with 2 s allowed for the time the request takes.
        assertEquals(15 * 60000.0, held.endTime - end, 2000.0);
        // The confirmation tells the time now left: about 75 minutes.
        assertTrue(((TextView)screen("add15ConfirmationDialogFragment").findViewById(R.id.additional_details)).getText().toString()
                .contains(BrirotoHelpers.getPrettyDurationString(75 * 60000L)));

        // Dismissing the confirmation first, so that the menu's Send button can be reached again.
        click(screen("add15ConfirmationDialogFragment").findViewById(R.id.positive_button));
        // The ticket is still active, so the card offers management again, now with Expire.
        click(withText(openRecent(R.string.auto_manage_instructions), activity.getString(R.string.history_button_expire)));
        assertTrue(shows("expireConfirmationDialogFragment"));
        assertTrue(PhoneAppHost.waitFor(() -> !held.isActive(server.now())));
    }
}
