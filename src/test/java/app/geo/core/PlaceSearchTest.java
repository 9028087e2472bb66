/*
 * Runs the search tasks against a local places server seeded with six places. Five of them lie
 * near central Berlin, and one coffee place lies in Hamburg. Setup gives the active network
 * internet capability, starts the server, points the search and geocoder URL settings at it, and
 * registers matching credentials. tearDown clears the keys and stops the server. Each test starts
 * a request with an Outcome listener and checks titles, ordering, distances, paging, details and
 * error codes. Outcome.await waits for a non-null error code, since even a successful answer
 * reports NONE.
 */
package app.geo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.DiscoveryResult;
import com.here.android.mpa.search.DiscoveryResultPage;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.Place;
import com.here.android.mpa.search.PlaceRequest;
import com.here.android.mpa.search.ResultListener;
import com.here.search.server.PlacesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The search tasks against the local places service stand-in, started as the public HERE request
 * classes start them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaceSearchTest {
    /**
     * Search origin for the tests. c1 lies 0.0005° of latitude north of it, about 56 m away.
     */
    private static final GeoCoordinate CENTRE = new GeoCoordinate(52.5200, 13.4050);
    private PlacesServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

        // bar alone carries a phone number, and corner alone a reference in the guide namespace.
        // The place-request test relies on both for its contact and lookup checks.
        PlacesServer.Place bar = new PlacesServer.Place("c1", "Coffee Bar Mitte", 52.5205, 13.4050).category("Coffee Shop")
                .address("5", "Rosenthaler Str", "10119", "Berlin", "Germany", "DEU");
        bar.phone = "+49 30 1234";
        PlacesServer.Place corner = new PlacesServer.Place("c2", "Corner Coffee", 52.5230, 13.4100).category("Coffee Shop")
                .address("12", "Torstr", "10119", "Berlin", "Germany", "DEU");
        corner.refs = Collections.singletonMap("guide", "corner-coffee-berlin");
        server = new PlacesServer(Arrays.asList(bar, corner,
                new PlacesServer.Place("c3", "Kaffee Coffee Roasters", 52.5300, 13.4200).category("Coffee Shop"),
                new PlacesServer.Place("p1", "Pizza Copacabana", 52.5201, 13.4052).category("Restaurant"),
                new PlacesServer.Place("b1", "Bakery Torstr", 52.5240, 13.4110).category("Bakery"),
                new PlacesServer.Place("h1", "Coffee Hamburg", 53.5500, 9.9900).category("Coffee Shop"))).start(0);
        // The service URLs are read back from the started server rather than fixed in the test.
        Settings2.peekInstance().setSetting(SettingsBase.SEARCH_SERVER_URL, server.getSearchUrl());
        Settings2.peekInstance().setSetting(SettingsBase.GEOCODER_SERVER_URL, server.getGeocoderUrl());
        // the places service refuses unregistered credentials: a made-up pair, registered and configured here
        server.registerCredentials("search-test-id", "search-test-code");
        ClientInfo.setAccessKeyId("search-test-id");
        ClientInfo.setAccessKeySecret("search-test-code");
    }

    @After
    public void tearDown() {
        ClientInfo.setAccessKeyId("");
        ClientInfo.setAccessKeySecret("");
        server.stop();
    }

    /** Collects the one answer a request gives, running the main looper until it comes. */
    private static final class Outcome<T> implements ResultListener<T> {
        T data;
        ErrorCode error;

        /**
         * Both values are stored, but await only stops once error is non-null.
         */
        @Override
        public void onCompleted(T data, ErrorCode error) {
            this.data = data;
            this.error = error;
        }

        Outcome<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Each round idles the main looper so that listener calls posted there run, then
            // sleeps 5 ms to let the server thread work. After 10 s with no code the test fails.
            while (error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            if (error == null) {
                fail("no answer");
            }
            return this;
        }
    }

    private static <T> Outcome<T> run(BaseSearchTask<T> task) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        // Asserting that start returned NONE makes a refused request fail at once instead of
        // timing out in await.
        assertEquals(ErrorCode.NONE, task.start(outcome));
        return outcome.await();
    }

    private static List<String> titles(List<DiscoveryResult> items) {
        List<String> titles = new ArrayList<>();
        for (DiscoveryResult r : items) {
            titles.add(r.getTitle());
        }
        return titles;
    }

    @Test
    public void discoveryFindsMatchingPlacesNearestFirstAndPages() throws Exception {
        DiscoverySearchTask task = new DiscoverySearchTask(RequestTypes.RequestType.DISCOVER);
        task.filter = "coffee";
        task.latitude = CENTRE.getLatitude();
        task.longitude = CENTRE.getLongitude();
        task.radius = 5000;
        // With limit 2, the first page holds the two nearest of the three Berlin coffee places.
        // These are c1 at about 56 m and c2 at about 480 m, while c3 is about 1.5 km away.
        task.limit = 2;
        Outcome<DiscoveryResultPage> first = run(task);
        assertEquals(ErrorCode.NONE, first.error);
        assertEquals(Arrays.asList("Coffee Bar Mitte", "Corner Coffee"), titles(first.data.getItems()));
        DiscoveryResult nearest = first.data.getItems().get(0);
        assertEquals(DiscoveryResult.ResultType.PLACE, nearest.getResultType());
        // 0.0005° of latitude times about 111 km per degree is roughly 56 m.
        assertEquals(56, nearest.getDistance(), 1);
        assertEquals("Coffee Shop", nearest.getCategory().getName());

        Outcome<DiscoveryResultPage> second = new Outcome<>();
        // The next-page request continues at offset 2 and returns only c3. No further page
        // follows, because no matches remain.
        assertEquals(ErrorCode.NONE, first.data.getNextPageRequest().execute(second));
        second.await();
        // the Hamburg place matches too but lies outside the radius
        assertEquals(Collections.singletonList("Kaffee Coffee Roasters"), titles(second.data.getItems()));
        assertEquals(2, second.data.getOffset());
        assertNull(second.data.getNextPageRequest());
    }

    @Test
    public void autoSuggestCompletesAPrefix() throws Exception {
        // With no location, a category suggestion comes first, followed by the four matching
        // places in title order, including the one in Hamburg.
        Outcome<List<AutoSuggest>> typed = run(new AutoSuggestSearch("cof"));
        assertEquals(ErrorCode.NONE, typed.error);
        AutoSuggest category = typed.data.get(0);
        assertEquals(AutoSuggest.Type.SEARCH, category.getType());
        // The matched prefix is wrapped in bold tags and keeps the title's own capitals.
        assertEquals("<b>Cof</b>fee Shop", category.getHighlightedTitle());
        List<String> places = new ArrayList<>();
        for (AutoSuggest s : typed.data.subList(1, typed.data.size())) {
            assertEquals(AutoSuggest.Type.PLACE, s.getType());
            places.add(s.getTitle());
        }
        assertEquals(Arrays.asList("Coffee Bar Mitte", "Coffee Hamburg", "Corner Coffee", "Kaffee Coffee Roasters"), places);

        // built from its parameters: nearest places only, as many as asked for
        AutoSuggestSearch near = new AutoSuggestSearch();
        near.query = "co";
        near.location = CENTRE;
        // With a location and a limit of 2, nearer places rank first. Pizza Copacabana is about
        // 0.0001° and 0.0002° from the centre, roughly 18 m, so it beats c1 at 56 m. Its second
        // word matches co.
        near.resultLimit = 2;
        near.filters = "place";
        Outcome<List<AutoSuggest>> nearest = run(near);
        assertEquals(2, nearest.data.size());
        assertEquals("Pizza <b>Co</b>pacabana", nearest.data.get(0).getHighlightedTitle());
        assertEquals("Coffee Bar Mitte", nearest.data.get(1).getTitle());
    }

    @Test
    public void placeRequestFetchesOnePlaceByIdOrLookup() throws Exception {
        Outcome<Place> byId = new Outcome<>();
        // execute returns NONE once the request is accepted, and the place itself arrives through
        // the listener.
        assertEquals(ErrorCode.NONE, new PlaceRequest("c1").execute(byId));
        Place place = byId.await().data;
        assertEquals("Coffee Bar Mitte", place.getName());
        assertEquals(52.5205, place.getLocation().getCoordinate().getLatitude(), 1e-9);
        assertEquals("Rosenthaler Str", place.getLocation().getAddress().getStreet());
        assertEquals("Berlin", place.getLocation().getAddress().getCity());
        assertEquals("Coffee Shop", place.getCategories().get(0).getName());
        assertEquals("+49 30 1234", place.getContacts().get(0).getValue());
        // The seeded phone string comes back as a contact of type phone.
        assertEquals("phone", place.getContacts().get(0).getType());

        Outcome<Place> lookedUp = new Outcome<>();
        // The two-argument form looks a place up by its reference in the given namespace, and
        // corner's guide reference resolves to c2.
        new PlaceRequest("corner-coffee-berlin", "guide").execute(lookedUp);
        assertEquals("c2", lookedUp.await().data.getId());
    }

    @Test
    public void reverseGeocodeNamesTheNearestPlace() throws Exception {
        ReverseGeocodeTask task = new ReverseGeocodeTask();
        // This point is 0.0001° and 0.0002° from c2, about 17 m, which is nearer than any other
        // seeded place.
        task.location = new GeoCoordinate(52.5229, 13.4098);
        Outcome<Address> near = run(task);
        assertEquals(ErrorCode.NONE, near.error);
        assertTrue(near.data.getText(), near.data.getText().startsWith("Corner Coffee"));
        assertEquals("Torstr", near.data.getStreet());
        assertEquals("12", near.data.getHouseNumber());
        assertEquals("Germany", near.data.getCountryName());

        ReverseGeocodeTask nowhere = new ReverseGeocodeTask();
        // (0, 0) is far from every seeded place. The answer still succeeds, with NONE as its code
        // and null as its address.
        nowhere.location = new GeoCoordinate(0, 0);
        Outcome<Address> none = run(nowhere);
        assertEquals(ErrorCode.NONE, none.error);
        assertNull(none.data);

        // A task with no location is refused synchronously by start, so no listener call is
        // awaited.
        assertEquals(ErrorCode.QUERY_LOCATION_CONTEXT_MISSING, new ReverseGeocodeTask().start(new Outcome<Address>()));
    }

    @Test
    public void failingAnswersReachTheErrorCode() throws Exception {
        Outcome<Place> missing = new Outcome<>();
        new PlaceRequest("no-such-place").execute(missing);
        assertEquals(ErrorCode.NOT_FOUND, missing.await().error);
        assertNull(missing.data);

        DiscoverySearchTask nowhere = new DiscoverySearchTask(RequestTypes.RequestType.DISCOVER);
        nowhere.filter = "coffee";
        // Discovery without coordinates is accepted by start but rejected by the server. This
        // differs from the reverse-geocode task above, which refuses locally.
        assertEquals(ErrorCode.BAD_REQUEST, run(nowhere).error);

        ReverseGeocodeTask offMap = new ReverseGeocodeTask();
        // Latitude 95 lies outside the valid -90..90 range.
        offMap.location = new GeoCoordinate(95, 0);
        assertEquals(ErrorCode.BAD_REQUEST, run(offMap).error);

        // credentials the service does not know are refused
        ClientInfo.setAccessKeySecret("made-up-code");
        // Only the secret changes and the registered id stays, yet the mismatched pair is refused
        // with FORBIDDEN. tearDown clears both keys afterwards.
        assertEquals(ErrorCode.FORBIDDEN, run(new AutoSuggestSearch("cof")).error);
    }
}
