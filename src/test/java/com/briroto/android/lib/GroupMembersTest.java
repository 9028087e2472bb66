package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.GEventSink;
import com.briroto.android.api.GGroup;
import com.briroto.android.api.GGroupMember;
import com.briroto.android.api.GUser;
import com.briroto.android.api.GUserTicket;
import com.briroto.server.BrirotoServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Members of a viewed public group: the users whose tickets are viewed on their own (standalone),
 * added as their invites are decoded and removed as their shares end, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupMembersTest
{
    private SdkHarness h;
    private GBrirotoPrivate briroto;
    private GGroup team;
    private final List<String> heard = new ArrayList<String>();
    private BrirotoServer.Client ann;
    /**
     * These are set only by annShares; a test that never calls it leaves them null.
     */
    private String annId, ticketId, code;

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        briroto = (GBrirotoPrivate)h.startSignedIn();
        // A public group link joins the group
        assertTrue(briroto.openUrl("locshare:!team", 0, null));
        team = briroto.getGroupManager().getGroups().at(0);
        assertEquals("team", team.getName());
        // The listener is added after the join, so events of the join itself are not in heard.
        team.addListener((source, type, mask, target) -> heard.add(type + "/" + mask));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    /** Ann shares a ticket and the user views it by its invite. */
    private GUser annShares() throws Exception
    {
        ann = h.server.client("other-app");
        annId = ann.signUp();
        ticketId = ann.createTicket(3600000L, "Ann", "On my way").get("id").getAsString();
        code = ann.createInvite(ticketId, "link", null);
        briroto.decodeInvite(code, 0);
        // The decode finishes in the background, so the user is looked up only once polling finds
        // it.
        assertTrue(SdkHarness.waitFor(() -> null != briroto.getUserManager().findUserByUserId(annId)));
        return briroto.getUserManager().findUserByUserId(annId);
    }

    @Test
    public void joiningAPublicGroupListsTheUsersSharingToIt() throws Exception
    {
        GUser user = annShares();

        assertEquals(1, team.getMembers().length());
        GGroupMember member = team.findMemberByUserId(annId);
        assertNotNull(member);
        assertSame(user, member.getUser());
        assertTrue(heard.contains("10/16"));
        assertSame(user, briroto.getUserManager().getStandaloneUsers().at(0));
        // The viewed ticket is the user's current one, and the tracking group watches the user too
        assertSame(user.getTickets().at(0), user.getActive());
        assertEquals(2, briroto.getUserManagerPrivate().getNumTrackers(user));

        // An invite only previewed (properties) joins once the app views its ticket
        BrirotoServer.Client bob = h.server.client("other-app");
        bob.signUp();
        String bobCode = bob.createInvite(bob.createTicket(3600000L, "Bob", null).get("id").getAsString(), "link", null);
        List<GUserTicket> previews = new ArrayList<GUserTicket>();
        // This is registered before the decode so the preview event cannot fire before anyone
        // listens.
        briroto.addListener((source, type, mask, target) -> {
            if ((1 == type) && (0 != (mask & 0x100000)))
            {
                previews.add((GUserTicket)target);
            }
        });
        // This decode passes 1 rather than 0. The member count right after shows that the preview
        // alone adds nobody.
        briroto.decodeInvite(bobCode, 1);
        assertTrue(SdkHarness.waitFor(() -> !previews.isEmpty()));
        assertEquals(1, team.getMembers().length());
        briroto.viewTicket(previews.get(0));
        // Viewing the previewed ticket adds Bob at once, so the count is read without waiting: 1
        // becomes 2.
        assertEquals(2, team.getMembers().length());

        // A code no ticket has adds nobody
        GEventSink sink = briroto.decodeInvite("ABCD-EFGH", 0);
        List<String> failed = new ArrayList<String>();
        // The listener is attached after decodeInvite returns; the wait shows the failure still
        // reaches it.
        sink.addListener((source, type, mask, target) -> failed.add(type + "/" + mask));
        assertTrue(SdkHarness.waitFor(() -> failed.contains("2/2")));
        assertEquals(2, team.getMembers().length());
    }

    @Test
    public void aMemberWhoseShareEndsLeavesTheGroup() throws Exception
    {
        GUserPrivate user = (GUserPrivate)annShares();
        GUserManagerPrivate users = (GUserManagerPrivate)briroto.getUserManager();

        // While the invite stands, a refresh keeps Ann in the group
        users.refreshUser(user);
        // Ann is expected to stay, so there is no change to poll for; settling lets the refresh
        // finish first.
        SdkHarness.settle();
        assertSame(user, team.findMemberByUserId(annId).getUser());

        // Ann withdraws the invite: the next refresh fails, the ticket goes and so does the member
        ann.ok("DELETE", "tickets/" + ticketId + "/invites/" + code, null);
        users.refreshUser(user);
        assertTrue(SdkHarness.waitFor(() -> 0 == team.getMembers().length()));
        assertTrue(heard.contains("10/32"));
        assertNull(team.findMemberByUserId(annId));
        // The failed refresh also clears the standalone list and the user's tickets, not just the
        // membership.
        assertEquals(0, users.getStandaloneUsers().length());
        assertEquals(0, user.getTickets().length());
    }
}
