/*
 * Checks sending from the car: the Send screen lists the phone app's favourites under a picker
 * card, a chosen favourite opens the configurator, and its Send creates a ticket with an invite at
 * the BrirotoServer. favourite builds 30-minute tickets, which holdFavourites receives before the
 * Send screen opens. After a send, the recents list shows the new ticket with the manage
 * instructions. newTicketOpensConfigurator skips the list and calls onTicketSelected directly.
 */
package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.briroto.TicketBuilder;
import com.briroto.server.BrirotoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sending from the car: the picker with the phone app's favourites, the configurator, Send.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSendJobTest extends CarAppJobBase
{
    /** A 30-minute favourite named for whom it goes to by sms, with an invite of the given type too. */
    private static GTicket favourite(String name, int alsoType)
    {
        // 1800000 ms is 30 × 60 × 1000, the 30 minutes that the confirmation text is checked for.
        GTicket favourite = BrirotoFactory.createTicket(1800000L, "On my way", null);
        favourite.setName(name);
        favourite.addInvite(BrirotoFactory.createInvite(3, name, "+15550100"));
        // A type-3 invite is always added above, so passing 3 gives one invite; any other type
        // adds a second invite with no name and no address.
        if (3 != alsoType)
        {
            favourite.addInvite(BrirotoFactory.createInvite(alsoType, null, null));
        }
        return favourite;
    }

    @Test
    public void noFavouritesShowsEmptyText()
    {
        click(activity.findViewById(R.id.send_button));
        TextView empty = screen("sendFragment").findViewById(R.id.empty_view);
        // The empty text appears only once loading ends, so it is polled.
        assertTrue(PhoneAppHost.waitFor(() -> empty.isShown()));
        assertEquals(activity.getString(R.string.briroto_auto_mode_favorites_empty_text), empty.getText().toString());
        // The picker card names the list a tap switches to.
        assertTrue(((TextView)screen("sendFragment").findViewById(R.id.instructions)).getText().toString()
                .contains(activity.getString(R.string.briroto_auto_mode_recents)));
        // One child only: the picker card, with no favourite rows below it.
        assertEquals(1, ((LinearLayout)screen("sendFragment").findViewById(R.id.list_container)).getChildCount());
    }

    @Test
    public void sendFavouriteShowsConfirmationAndActiveTicket()
    {
        // The phone app holds one favourite: 30 minutes to Ann by sms.
        holdFavourites(favourite("Ann", 3));

        click(activity.findViewById(R.id.send_button));
        LinearLayout items = screen("sendFragment").findViewById(R.id.list_container);
        assertTrue(PhoneAppHost.waitFor(() -> items.getChildCount() > 1));
        click(items.getChildAt(1));
        Button send = screen("sendConfiguratorFragment").findViewById(R.id.button_1);
        // Checking the label makes sure button_1 is the Send action before it is clicked.
        assertEquals(activity.getString(R.string.briroto_configurator_button2_send), send.getText().toString());
        click(send);
        assertTrue(shows("sendConfirmationDialogFragment"));
        View confirmation = screen("sendConfirmationDialogFragment");
        assertEquals(activity.getString(R.string.briroto_auto_mode_send_confirmation_message),
                ((TextView)confirmation.findViewById(R.id.message)).getText().toString());
        assertTrue(((TextView)confirmation.findViewById(R.id.additional_details)).getText().toString().contains("30 minutes"));
        // The first stored account is taken as the owner of the ticket the car sent.
        String owner = server.getAccounts().get(0).id;
        // the ticket is created first, its invite posted after it
        assertTrue(PhoneAppHost.waitFor(() -> 1 == server.getTickets(owner).size()
                && !server.getTickets(owner).get(0).invites.isEmpty()));
        BrirotoServer.Ticket held = server.getTickets(owner).get(0);
        // The number from the favourite's type-3 invite reaches the server as the invite address.
        assertEquals("+15550100", held.invites.get(0).address);
        assertEquals(1800000L, held.duration);

        // Back to the menu, Send again, recents: the ticket is there as active.
        click(confirmation.findViewById(R.id.positive_button));
        click(activity.findViewById(R.id.send_button));
        LinearLayout recents = screen("sendFragment").findViewById(R.id.list_container);
        // Child 0 is the picker card; clicking it switches the list to recents.
        click(recents.getChildAt(0));
        // The expected text is auto_button_instructions formatted with auto_manage_instructions; a
        // row showing it is the active ticket, not a favourite.
        String manage = String.format(activity.getString(R.string.auto_button_instructions), activity.getString(R.string.auto_manage_instructions));
        assertTrue(PhoneAppHost.waitFor(() -> recents.getChildCount() > 1
                && manage.equals(((TextView)recents.getChildAt(1).findViewById(R.id.instructions)).getText().toString())));
        assertEquals("Ann", ((TextView)recents.getChildAt(1).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void linkInviteKeepsFavourites()
    {
        // Ann's favourite also shares a link; the car can't send that part, but lists both.
        holdFavourites(favourite("Ann", 6), favourite("Bob", 3));

        click(activity.findViewById(R.id.send_button));
        LinearLayout items = screen("sendFragment").findViewById(R.id.list_container);
        // More than two children: the picker card plus both favourites, Ann then Bob, in the order
        // they were handed over.
        assertTrue(PhoneAppHost.waitFor(() -> items.getChildCount() > 2));
        assertEquals("Ann", ((TextView)items.getChildAt(1).findViewById(R.id.name)).getText().toString());
        assertEquals("Bob", ((TextView)items.getChildAt(2).findViewById(R.id.name)).getText().toString());
        // Ann's row still shows the send instructions even though her favourite also has a type-6
        // invite.
        assertEquals(activity.getString(R.string.auto_send_instructions),
                ((TextView)items.getChildAt(1).findViewById(R.id.instructions)).getText().toString());
    }

    @Test
    public void newTicketOpensConfigurator()
    {
        // A brand-new ticket (not a favourite) opens the send configurator.
        activity.onTicketSelected(new TicketBuilder(TicketBuilder.STATE_NEW, TicketBuilder.SOURCE_NEW));
        // onTicketSelected is called on the activity without any click, so idling is needed for
        // the fragment change to go through.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows("sendConfiguratorFragment"));
    }
}
