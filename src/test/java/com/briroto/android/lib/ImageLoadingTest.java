package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.api.GUser;
import com.briroto.server.BrirotoServer;
import com.briroto.server.MediaHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/** Images fetched over http into the image cache, and contact avatars through the content resolver. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoadingTest
{
    private SdkHarness h;
    /**
     * Started in setUp and stopped in tearDown; its per-path hit counts show how many real fetches
     * happened.
     */
    private final MediaHost media = new MediaHost();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
        media.start();
    }

    @After
    public void tearDown()
    {
        h.close();
        media.stop();
    }

    static byte[] png() throws IOException
    {
        // A 4x3 RGB picture with one red pixel at (1,1), encoded as PNG bytes in memory.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        image.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static GImagePrivate image(GBriroto briroto, String url)
    {
        // Each call builds a new image object bound to the same cache, so a second image for the
        // same URL in the first test can be served without a request.
        GImagePrivate image = LibFactory.createImage(url, null);
        image.attachCache(((GBrirotoPrivate)briroto).getImageCachePrivate());
        return image;
    }

    @Test
    public void anImageIsFetchedOnceAndThenServedFromTheCache() throws Exception
    {
        String url = media.put("/avatars/ann.png", "image/png", png());
        GBriroto briroto = h.startSignedIn();
        GImagePrivate first = image(briroto, url);
        int[] changes = new int[1];
        first.addListener((source, type, code, target) -> changes[0]++);
        // load returns true when the load has started; the single change event marks its end,
        // after which state 2 is seen, while the failing case ends in state 3.
        assertTrue(first.load());
        assertTrue(SdkHarness.waitFor(() -> 1 == changes[0]));
        assertEquals(2, first.getState());
        assertNotNull(first.getDrawable());

        GImagePrivate second = image(briroto, url);
        // Checked with no wait: the second image is already in state 2 with the first one's
        // drawable, and the host was hit only once.
        assertTrue(second.load());
        assertEquals(2, second.getState());
        assertEquals(first.getDrawable(), second.getDrawable());
        assertEquals(1, media.hits("/avatars/ann.png"));
    }

    @Test
    public void aViewedUsersAvatarLoads() throws Exception
    {
        String url = media.put("/avatars/dana.png", "image/png", png());
        GBriroto briroto = h.startSignedIn();
        BrirotoServer.Client dana = h.server.client("other-app");
        String danaId = dana.signUp();
        String ticket = dana.createTicket(3600000L, "Dana", null).get("id").getAsString();
        JsonObject row = new JsonObject();
        // A ticket data row named "avatar" whose value is the image URL; the viewed user's avatar
        // is read from it.
        row.addProperty("n", "avatar");
        row.addProperty("v", url);
        JsonArray rows = new JsonArray();
        rows.add(row);
        dana.ok("POST", "tickets/" + ticket + "/append_data", rows);
        // decodeInvite returns a non-null event sink once the invite is accepted for decoding.
        assertNotNull(briroto.decodeInvite(dana.createInvite(ticket, "link", null), 0));
        assertTrue(SdkHarness.waitFor(() -> null != briroto.getUserManager().findUserByUserId(danaId)));

        GImage avatar = briroto.getUserManager().findUserByUserId(danaId).getAvatar();
        assertTrue(avatar.load());
        assertTrue(SdkHarness.waitFor(() -> null != avatar.getDrawable()));
        // One hit shows the avatar was fetched from the URL in the ticket data.
        assertEquals(1, media.hits("/avatars/dana.png"));
    }

    @Test
    public void aProfileLinksNicknameAndAvatarReachTheServer() throws Exception
    {
        String url = media.put("/avatars/carla.png", "image/png", png());
        GBriroto briroto = h.startSignedIn();
        briroto.getConsentManager().grantConsent(BrirotoConstants.CONSENT_TYPE_SUBJECT(), 0);
        // Consent is confirmed before any ticket is sent.
        assertTrue(SdkHarness.waitFor(() -> briroto.getConsentManager().hasConsent()));
        GUser self = briroto.getUserManager().getSelf();
        GTicket sharing = BrirotoFactory.createTicket(3600000L, null, null);
        assertTrue(briroto.sendTicket(sharing));
        assertTrue(SdkHarness.waitFor(() -> sharing.isActive()));
        // The server's record of the shared ticket, polled below until the avatar property shows
        // up.
        BrirotoServer.Ticket first = h.server.getTicket(sharing.getId());

        // Applied to the self user and appended to the ticket being shared
        assertTrue(briroto.openUrl("locshare:?nickname=Carla%20M&avatar=" + URLEncoder.encode(url, StandardCharsets.UTF_8), 0, null));
        assertTrue(SdkHarness.waitFor(() -> null != first.property("avatar")));
        assertEquals(url, first.property("avatar").getAsString());
        assertEquals("Carla M", first.owner.nickname);
        assertEquals("Carla M", self.getNickname());
        assertNotNull(self.getAvatar().getDrawable());

        // A ticket sent later carries them from the start
        GTicket later = BrirotoFactory.createTicket(3600000L, null, null);
        assertTrue(briroto.sendTicket(later));
        assertTrue(SdkHarness.waitFor(() -> null != later.getId()));
        BrirotoServer.Ticket second = h.server.getTicket(later.getId());
        // The later ticket carries the avatar and the nickname (as "name") from creation, with no
        // separate append.
        assertEquals(url, second.property("avatar").getAsString());
        assertEquals("Carla M", second.property("name").getAsString());
    }

    @Test
    public void anErrorAnswerInsteadOfAnImageFailsTheLoad() throws Exception
    {
        // The host answers a JSON body under an image path, so decoding fails.
        String url = media.put("/avatars/bob.png", "application/json", "{\"result\":\"failure\"}".getBytes());
        GImagePrivate image = image(h.startSignedIn(), url);
        assertTrue(image.load());
        // State 3 with no drawable is what a failed load leaves.
        assertTrue(SdkHarness.waitFor(() -> 3 == image.getState()));
        assertNull(image.getDrawable());
    }

    @Test
    public void aContactsAvatarLoadsThroughTheContentResolver() throws Exception
    {
        // Static so the provider instance that Robolectric creates can reach the file written
        // here.
        PhotoProvider.photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(PhotoProvider.photo))
        {
            out.write(png());
        }
        // Registered under the contacts authority, so contact photo requests from the resolver
        // reach PhotoProvider.
        Robolectric.setupContentProvider(PhotoProvider.class, "com.android.contacts");
        GBriroto briroto = h.startSignedIn();
        // Registers a local contacts provider with this SDK instance before its content resolver
        // is queried.
        LibFactory.createLocalContactsProvider(briroto, RuntimeEnvironment.getApplication());
        GContentResolver resolver = ((GBrirotoPrivate)briroto).getContentResolver();

        // Only contact 5 has a photo: a non-numeric id and contact 6 both give null, the latter
        // because openFile throws for paths outside /contacts/5/.
        assertNotNull(resolver.load(LibFactory.createUri("person://5")));
        assertNull(resolver.load(LibFactory.createUri("person://six")));
        assertNull(resolver.load(LibFactory.createUri("person://6")));
        // Removes the temporary photo file once the checks are done.
        PhotoProvider.photo.delete();
    }

    /** The contacts provider's photo of contact 5 only. */
    public static class PhotoProvider extends ContentProvider
    {
        static File photo;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
        {
            // Serves only paths under /contacts/5/; any other request fails with
            // FileNotFoundException carrying the URI.
            if (!uri.getPath().startsWith("/contacts/5/"))
            {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining ContentProvider methods answer null, true or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
