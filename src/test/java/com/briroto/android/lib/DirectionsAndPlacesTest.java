/*
 * Robolectric tests drive the SDK through SdkHarness and its local server: one checks direction
 * queries and a three-stop route plan, the other checks place search against a local PlacesServer
 * and then the persistence of known places. The places URL reaches the SDK through a system
 * property that is set before the SDK starts and cleared in tearDown, where the PlacesServer is
 * also stopped.
 */
package com.briroto.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briroto.android.api.BrirotoConstants;
import com.briroto.android.api.BrirotoFactory;
import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GDirections;
import com.briroto.android.api.GPlace;
import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.api.GRoutePlanner;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GList;
import com.briroto.android.core.GLocation;
import com.briroto.android.lib.json.JsonSerializer;
import com.here.search.server.PlacesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Directions, route planning, place search and the known places through the SDK against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DirectionsAndPlacesTest
{
    /**
     * A fresh harness for each test; it owns the SDK and the server and is closed in tearDown.
     */
    private SdkHarness h;
    /**
     * Only the place search test creates it, hence the null check in tearDown.
     */
    private PlacesServer places;

    @Before
    public void setUp() throws Exception
    {
        h = new SdkHarness();
    }

    @After
    public void tearDown()
    {
        h.close();
        // Cleared so that later tests in the same JVM do not pick up the URL of a stopped server.
        System.clearProperty("briroto.places.url");
        if (null != places)
        {
            places.stop();
        }
    }

    private static double metres(GLatLng a, GLatLng b)
    {
        // Expected length of a two-point track, computed by the library's Location.distance.
        return Location.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    @Test
    public void directionsAndAPlannedRouteComeFromTheServer()
    {
        GBriroto briroto = h.startSignedIn();
        GLatLng from = new LatLng2(47.60, 8.50);
        GLatLng to = new LatLng2(47.61, 8.51);
        GDirections directions = briroto.getDirectionsManager().queryDirections(from, to, 1, null);
        // waitFor polls until the condition holds; assertTrue fails if it never does, so the query
        // must leave the fetching state.
        assertTrue(SdkHarness.waitFor(() -> BrirotoConstants.DIRECTIONS_STATE_FETCHING != directions.getState()));
        assertEquals(BrirotoConstants.DIRECTIONS_STATE_SUCCESS, directions.getState());
        GList<GLocation> points = directions.getTrack().getLocations();
        assertEquals(from.getLatitude(), points.getFirst().getLatitude(), 1e-9);
        assertEquals(to.getLongitude(), points.getLast().getLongitude(), 1e-9);
        // With a 2 m tolerance the track must be as long as the direct line, about 1.3 km for
        // these points (0.01° of latitude is about 1.1 km and 0.01° of longitude at 47.6° is about
        // 0.75 km).
        assertEquals(metres(from, to), ((GTrackPrivate)directions.getTrack()).getDistance(), 2);

        // two legs: the route joins both tracks, the shared point once
        GRoutePlanner planner = BrirotoFactory.createRoutePlanner(briroto);
        List<Integer> resets = new ArrayList<Integer>();
        // Records the type of every planner event; the test treats type 32 as a route reset.
        planner.addListener((source, type, code, target) -> resets.add(type));
        planner.addStop(BrirotoFactory.createPlace(47.60, 8.50, "A"));
        planner.addStop(BrirotoFactory.createPlace(47.61, 8.50, "B"));
        planner.addStop(BrirotoFactory.createPlace(47.61, 8.52, "C"));
        // the first stop alone announced an empty route; the next reset comes once both legs are in
        resets.clear();
        // Waiting also for a last point at C's longitude 8.52 makes sure the route already
        // includes the second leg, B to C.
        assertTrue(SdkHarness.waitFor(() -> resets.contains(32) && (planner.getRoute().length() > 0)
            && (Math.abs(planner.getRoute().at(planner.getRoute().length() - 1).getLongitude() - 8.52) < 1e-9)));
        GArray<GLocation> route = planner.getRoute();
        int atB = 0;
        for (GLocation point : route)
        {
            // Counts points equal to B within 1e-9: leg A→B ends at B and leg B→C starts there, so
            // exactly 1 means the shared point was joined once.
            atB += ((Math.abs(point.getLatitude() - 47.61) < 1e-9) && (Math.abs(point.getLongitude() - 8.50) < 1e-9)) ? 1 : 0;
        }
        assertEquals(1, atB);
        assertEquals(47.60, route.at(0).getLatitude(), 1e-9);
        assertEquals(8.52, route.at(route.length() - 1).getLongitude(), 1e-9);
        // More than 20 points shows that the legs bring intermediate points, not just the three
        // stops.
        assertTrue(route.length() > 20);

        // an impossible position gets no route
        GDirections nowhere = briroto.getDirectionsManager().queryDirections(from, new LatLng2(95, 8.5), 1, null);
        assertTrue(SdkHarness.waitFor(() -> BrirotoConstants.DIRECTIONS_STATE_FETCHING != nowhere.getState()));
        assertEquals(BrirotoConstants.DIRECTIONS_STATE_FAILED, nowhere.getState());
    }

    @Test
    public void placeSearchFindsHerePlacesNearestFirstWithTheConfiguredCredentialsAndKnownPlacesPersist() throws Exception
    {
        // Relative to the search point 47.60/8.50, "Cafe Sued" is 0.01° north (about 1.1 km),
        // "Cafe Nord" 0.10° north (about 11 km), and "Bakery" sits on the point itself.
        places = new PlacesServer(Arrays.asList(
            new PlacesServer.Place("n", "Cafe Nord", 47.70, 8.50).address("1", "Nordstrasse", null, "Zurich", null, null),
            new PlacesServer.Place("s", "Cafe Sued", 47.61, 8.50).address("2", "Suedstrasse", null, "Zurich", null, null),
            new PlacesServer.Place("b", "Bakery", 47.60, 8.50))).start(0);
        System.setProperty("briroto.places.url", places.getSearchUrl() + "autosuggest");
        GBriroto briroto = h.startSignedIn();
        GPlaceSearchEngine engine = briroto.getPlaceSearchEngine();
        List<String> answers = new ArrayList<String>();
        engine.addListener((source, type, code, target) -> answers.add(type + "/" + code));
        GPlaceSearchRequest cafe = request("cafe", new LatLng2(47.60, 8.50));
        // no provider with credentials configured yet
        assertFalse(engine.search(cafe));

        // HERE's service refuses a pair it does not know; the test registers its made-up pair
        assertTrue(briroto.getConfig().setPlacesProvider(JsonSerializer.toPrimitive(
            "{\"src\":1,\"data\":{\"app_id\":\"places-test-id\",\"app_code\":\"places-test-code\"}}")));
        assertFalse(engine.search(request("", null)));
        assertTrue(engine.search(cafe));
        // The server does not know this pair yet, so the search ends in the failure event 16/2.
        assertTrue(SdkHarness.waitFor(() -> answers.contains("16/2")));
        places.registerCredentials("places-test-id", "places-test-code");
        List<Object> found = new ArrayList<Object>();
        // Stores the target only for code 1, the completed response, and null for any other code.
        engine.addListener((source, type, code, target) -> found.add((1 == code) ? target : null));
        assertTrue(engine.search(cafe));
        assertTrue(SdkHarness.waitFor(() -> !found.isEmpty()));
        GArray<GPlaceSearchResult> results = ((PlaceSearchResponse)found.get(0)).getResults();
        // "cafe" matches two of the three places; nearest first puts Sued (about 1.1 km) before
        // Nord (about 11 km).
        assertEquals(2, results.length());
        assertEquals("Cafe Sued", results.at(0).getName());
        assertEquals("Suedstrasse 2, Zurich", results.at(0).getAddress());
        assertEquals(47.70, results.at(1).getLocation().getLatitude(), 1e-9);

        // a search started once the older one is answered, but before that answer is handled,
        // reports its own results only
        found.clear();
        assertTrue(engine.search(cafe));
        long end = System.currentTimeMillis() + 5000;
        // Spins until the main looper has work queued, which means the first search has been
        // answered but its answer has not yet been handled.
        while (shadowOf(Looper.getMainLooper()).isIdle() && (System.currentTimeMillis() < end))
        {
            Thread.sleep(5);
        }
        GPlaceSearchRequest bakery = request("bakery", null);
        // Replaces the running request, so the answer for cafe that is already queued fails the
        // identity check in completed and is dropped.
        assertTrue(engine.search(bakery));
        assertTrue(SdkHarness.waitFor(() -> !found.isEmpty()));
        SdkHarness.settle();
        // After settle, only the bakery response has arrived, which proves the older answer was
        // dropped.
        assertEquals(1, found.size());
        assertSame(bakery, ((PlaceSearchResponse)found.get(0)).getRequest());

        // the known places: the newest first, a known one moves up, and they survive a restart
        GPlacesManager known = ((GBrirotoPartner)briroto).getPlacesManager();
        GPlace home = BrirotoFactory.createPlace(47.60, 8.50, "Home");
        known.addPlace(home);
        known.addPlace(BrirotoFactory.createPlace(47.61, 8.50, "Work"));
        known.addPlace(BrirotoFactory.createPlace(47.60, 8.50, "Home"));
        // Home added a second time with the same position and name still leaves two places, and is
        // moved to the front.
        assertEquals(2, known.getPlaces().length());
        // A separate manager that reads the same prefix from storage, so what it lists is what was
        // saved.
        PlacesManagerImpl reloaded = new PlacesManagerImpl();
        reloaded.load(((GBrirotoPrivate)briroto).getContextHolder(), briroto.getPrefix());
        assertEquals("Home", reloaded.getPlaces().at(0).getName());
        assertEquals("Work", reloaded.getPlaces().at(1).getName());
    }

    private static GPlaceSearchRequest request(String term, GLatLng at)
    {
        // Each call returns a new object, and the engine tells searches apart by this object's
        // identity.
        return new GPlaceSearchRequest()
        {
            @Override
            public String getSearchTerm()
            {
                return term;
            }

            @Override
            public GLatLng getLocation()
            {
                return at;
            }
        };
    }
}
