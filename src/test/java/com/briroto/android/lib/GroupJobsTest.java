/*
 * Tests the group manager of a signed-in SDK: viewing a public group, creating a premium group and
 * changing its password, and reserving another user's tag first with a wrong and then with the
 * right password. Group events are recorded as "type/mask" strings, and the tags held by the
 * card/chat/group routes are polled until they reflect each request.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.GGroup;
import com.briroto.server.BrirotoServer;
import com.briroto.server.CardChatGroupRoutes;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Group jobs of the SDK (GroupManager, groups of viewed users, tag passwords) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupJobsTest
{
    private SdkHarness h;
    private GBrirotoPrivate briroto;
    private GGroupManagerPrivate groups;
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        briroto = (GBrirotoPrivate)h.startSignedIn();
        groups = (GGroupManagerPrivate)briroto.getGroupManager();
        // Records type and mask only, since these tests never need the target.
        groups.addListener((source, type, mask, target) -> heard.add(type + "/" + mask));
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    @Test
    public void viewAPublicGroupStartsTrackingIt()
    {
        // As a public group link ("!team") is viewed
        GGroupPrivate group = (GGroupPrivate)groups.viewGroup("!team");
        // Checked with no wait, so the event is reported during viewGroup itself.
        assertTrue(heard.contains("9/4"));
        assertEquals("team", group.getName());
        assertTrue(((GroupImpl)group).isTracking());
        // Viewing the name without the "!" returns the very same object, which is why only one
        // group exists.
        assertTrue(groups.viewGroup("team") == group);
        assertEquals(1, groups.getGroups().length());
    }

    @Test
    public void premiumGroupPasswordAndAWrongPassword() throws Exception
    {
        groups.createPremiumGroup("crew", "secret", "crew", null);
        CardChatGroupRoutes tags = CardChatGroupRoutes.of(h.server);
        // Polled until the server holds the tag, because creation returns before its request
        // completes.
        assertTrue(SdkHarness.waitFor(() -> null != tags.getTag("crew")));
        CardChatGroupRoutes.Tag crew = tags.getTag("crew");
        assertEquals("secret", crew.password);
        GGroup group = groups.getGroups().at(0);
        assertEquals("crew", group.getName());

        groups.updatePremiumGroupPassword((GGroupPrivate)group, "s3cret");
        // crew is the server's own Tag object, so polling its field sees the password change.
        assertTrue(SdkHarness.waitFor(() -> "s3cret".equals(crew.password)));

        // Ann's tag refuses a reservation with the wrong password and lets in the right one
        BrirotoServer.Client ann = h.server.client("other-app");
        ann.signUp();
        JsonObject club = new JsonObject();
        club.addProperty("name", "club");
        club.addProperty("password", "open sesame");
        // Ann reserves "club" with a password; the user's two reservations below are checked
        // against it.
        ann.ok("POST", "tags/reserve", club);
        CardChatGroupRoutes.Tag held = tags.getTag("club");
        // The user's account id, compared with the tag's member list.
        String self = h.server.getTokenAccount(briroto.getAccessToken()).id;
        groups.reservePremiumGroup("club", "sesame");
        // Waits for the server to count the refusal before checking membership; otherwise the
        // absence of the user would prove nothing.
        assertTrue(SdkHarness.waitFor(() -> 1 == held.refusals));
        assertFalse(held.members.contains(self));
        groups.reservePremiumGroup("club", "open sesame");
        assertTrue(SdkHarness.waitFor(() -> held.members.contains(self)));
        // The correct reservation leaves the password Ann set unchanged.
        assertEquals("open sesame", held.password);
    }
}
