/*
 * Tests that adding, updating and removing POIs through GPoiManager reach the server, that a
 * pushed refresh brings in a POI added elsewhere, and that a POI deleted on the server is dropped
 * when its update is refused. Edits are queued and sent by the periodic post, so each one is
 * followed by passPostPeriod, which moves the looper's clock until the queue is empty. One
 * listener records POI and linked account events as "type/code" in poiEvents; start waits for the
 * lists fetched at start and then clears it.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GEventListener;
import com.briroto.android.api.GPoi;
import com.briroto.android.api.GPoiBuilder;
import com.briroto.android.api.GPoiManager;
import com.briroto.server.MiscRoutes;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Adding, changing, removing and syncing POIs through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiSyncTest
{
    private SdkHarness h;
    /**
     * Written by the listener on both managers; cleared at the end of start and again mid-test
     * where an exact sequence is compared.
     */
    private final List<String> poiEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
    }

    @After
    public void tearDown()
    {
        h.close();
    }

    private GPoiManager start()
    {
        GEventListener recorder = (source, type, code, target) -> poiEvents.add(type + "/" + code);
        // The listeners are added in the callback, before the start's requests answer, so the
        // events of the start's lists are recorded.
        GBriroto briroto = SdkSteps.startWithConsent(h, started -> {
            started.getPoiManager().addListener(recorder);
            started.getLinkedAccountsManager().addListener(recorder);
        });
        // The start's lists answer before the test's edits, which a late one would overwrite. The
        // linked accounts list (13/64) asks for a second POI list when the first is not in yet.
        assertTrue(SdkHarness.waitFor(() -> poiEvents.contains("13/64")
                && (poiEvents.subList(0, poiEvents.indexOf("13/64")).contains("26/1")
                    || (2 == Collections.frequency(poiEvents, "26/1"))), Duration.ofSeconds(1)));
        // From here poiEvents holds only events caused by the test's own edits.
        poiEvents.clear();
        return briroto.getPoiManager();
    }

    private static GPoi poi(String name, double lat, double lng)
    {
        GPoiBuilder builder = BrirotoFactory.createPoiBuilder();
        builder.setName(name);
        builder.setLabel("place");
        builder.setLocation(new LatLng2(lat, lng));
        return builder.getPoi();
    }

    private String self()
    {
        return h.briroto.getUserManager().getSelf().getId();
    }

    @Test
    public void addUpdateAndRemoveReachTheServerAndAPushedSyncBringsItsPois()
    {
        GPoiManager pois = start();
        GPoi home = poi("Home", 47.6, 8.5);
        pois.addPoi(home);
        SdkSteps.passPostPeriod(h.briroto);
        // The id is set only once the server has answered the add.
        assertTrue(SdkHarness.waitFor(() -> null != home.getId()));
        MiscRoutes misc = MiscRoutes.of(h.server);
        JsonObject held = misc.getPois(self()).get(0);
        assertEquals(home.getId(), held.get("id").getAsString());
        assertEquals(47.6, held.getAsJsonObject("location").get("lat").getAsDouble(), 1e-9);
        // The manager hands back the same object that was added.
        assertEquals(home, pois.findPoiById(home.getId()));

        // The new POI's fields are applied to home itself, which is why its name and longitude are
        // read from home below.
        pois.updatePoi(home, poi("Cottage", 47.7, 8.6));
        SdkSteps.passPostPeriod(h.briroto);
        assertTrue(SdkHarness.waitFor(() -> "Cottage".equals(misc.getPois(self()).get(0).get("name").getAsString())));
        assertEquals("Cottage", home.getName());
        assertEquals(8.6, home.getLocation().getLongitude(), 1e-9);

        // another device of the user adds one; a pushed refresh of "pois" syncs it in
        String id = misc.addPoi(self(), "Office", 47.5, 8.4);
        // A notification of type n_refresh with flags "pois" makes the SDK sync its POI list, sent
        // by the post period that follows.
        h.briroto.handleRemoteNotification("{\"type\":\"n_refresh\",\"flags\":\"pois\"}");
        SdkSteps.passPostPeriod(h.briroto);
        // Waits both for the new POI and for the "26/1" event, which may come in either order.
        assertTrue(SdkHarness.waitFor(() -> (null != pois.findPoiById(id)) && poiEvents.contains("26/1")));
        assertEquals("Office", pois.findPoiById(id).getName());

        pois.removePoi(home);
        SdkSteps.passPostPeriod(h.briroto);
        // Server and SDK must both be down to the one POI added on the server.
        assertTrue(SdkHarness.waitFor(() -> (1 == misc.getPois(self()).size()) && (1 == pois.getPois().length())));
        assertEquals(id, pois.getPois().at(0).getId());
        assertTrue(SdkHarness.waitFor(() -> poiEvents.contains("26/8")));
    }

    @Test
    public void aPoiDeletedOnTheServerIsDroppedWhenItsUpdateIsRefused()
    {
        GPoiManager pois = start();
        GPoi home = poi("Home", 47.6, 8.5);
        pois.addPoi(home);
        SdkSteps.passPostPeriod(h.briroto);
        assertTrue(SdkHarness.waitFor(() -> null != home.getId()));
        // the sync that follows the first POI has run before the POI goes away on the server
        SdkSteps.passPostPeriod(h.briroto);
        SdkHarness.settle();
        MiscRoutes.of(h.server).dropPoi(self(), home.getId());
        // Cleared so the exact events of the refused update can be compared.
        poiEvents.clear();

        pois.updatePoi(home, poi("Cottage", 47.7, 8.6));
        SdkSteps.passPostPeriod(h.briroto);
        assertTrue(SdkHarness.waitFor(() -> poiEvents.contains("26/8")));
        // Exactly "26/4" then "26/8", with no other event in between or after.
        assertEquals(List.of("26/4", "26/8"), poiEvents);
        assertEquals(0, pois.getPois().length());
    }
}
