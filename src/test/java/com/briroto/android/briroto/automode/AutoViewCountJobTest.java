package com.briroto.android.briroto.automode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GTicket;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.PhoneAppHost;
import com.briroto.android.lib.GInvitePrivate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The watching count in the action bar and the view-count screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoViewCountJobTest extends CarAppJobBase
{
    @Test
    public void watchingCountOpensViewCountScreen()
    {
        // An active ticket of the phone app to Bob and to a number without a name; the phone app's
        // SDK counts who watches each invite now and how many viewed it.
        GTicket ticket = BrirotoFactory.createTicket(3600000L, "Leaving now", null);
        ticket.addInvite(BrirotoFactory.createInvite(3, "Bob", "+15550111"));
        ticket.addInvite(BrirotoFactory.createInvite(3, null, "+15550122"));
        // The ticket is sent by the phone app's SDK, not from the car.
        assertTrue(phoneApp.getBriroto().sendTicket(ticket));
        // The id is set only once the ticket reaches the server. The view counts are set after
        // that, so they apply to a known ticket.
        assertTrue(PhoneAppHost.waitFor(() -> null != ticket.getId() && null != server.getTicket(ticket.getId())));
        ((GInvitePrivate)ticket.getInvites().at(0)).setViewing(2);
        ((GInvitePrivate)ticket.getInvites().at(0)).setViewers(4);
        ((GInvitePrivate)ticket.getInvites().at(1)).setViewers(3);

        // Back in the car app, the action bar sums the watching counts.
        controller.pause().resume();
        // The action bar count is 2 + 0: the second invite has viewers but nobody watching now.
        String watching = String.format(activity.getString(R.string.watching_notification), 2);
        View decor = activity.getWindow().getDecorView();
        // The search starts at the decor view because the action bar lies outside the content
        // view.
        assertTrue(PhoneAppHost.waitFor(() -> null != withText(decor, watching)));

        click(withText(decor, watching));
        assertTrue(shows("viewCountFragment"));
        LinearLayout rows = screen("viewCountFragment").findViewById(R.id.list_container);
        // One row for each invite, in the ticket's order.
        assertEquals(2, rows.getChildCount());
        assertNotNull(withText(rows.getChildAt(0), "Bob"));
        assertNotNull(withText(rows.getChildAt(0), "+15550111"));
        assertNotNull(withText(rows.getChildAt(0), watching));
        assertNotNull(withText(rows.getChildAt(1), "+15550122"));
        // With nobody watching, the row shows the view count (3) instead.
        assertNotNull(withText(rows.getChildAt(1), String.format(activity.getString(R.string.views_notification), 3)));
        // Unlike the missing-phone-app error, this screen leaves the tabs showing.
        assertTrue(activity.findViewById(R.id.tab_container).isShown());
    }
}
