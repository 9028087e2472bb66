/*
 * Drives the map's tile layer against a local tile server. It checks which tiles are requested,
 * how many times each one is requested, and that they reach the disk cache. Setup gives the active
 * network internet capability, starts the server, registers and configures matching access keys,
 * and points the tile URL setting at the server. Teardown undoes each of these steps and restores
 * the saved map scheme. Each test lays out a view, centres it, and then pumps frames through
 * runUntilLoaded until enough tiles report loaded, before comparing tile names with the server's
 * request log.
 */
package app.geo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.here.android.mpa.mapping.Map;
import com.here.tiles.server.TileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapTileLoadingTest {
    private final TileServer server = new TileServer();
    private String scheme;

    @Before
    public void setUp() throws Exception {
        // Gives the shadowed active network the internet capability, so any connectivity check
        // made before fetching sees a connected device.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server.start();
        // the tile service refuses unregistered credentials: a made-up pair, registered and configured here
        server.registerCredentials("tile-test-id", "tile-test-code");
        ClientInfo.setAccessKeyId("tile-test-id");
        ClientInfo.setAccessKeySecret("tile-test-code");
        // The current scheme is saved so that tearDown can restore it after the first test
        // switches schemes.
        scheme = Settings2.peekInstance().getSetting(SettingsBase.MAP_SCHEME);
        Settings2.peekInstance().setSetting(SettingsBase.TILE_SERVER_URL, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // ClientInfo is set through static calls, so its keys would carry over into later tests
        // unless they are cleared here.
        ClientInfo.setAccessKeyId("");
        ClientInfo.setAccessKeySecret("");
        Settings2.peekInstance().setSetting(SettingsBase.TILE_SERVER_URL, "");
        Settings2.peekInstance().setSetting(SettingsBase.MAP_SCHEME, scheme);
        server.stop();
    }

    /**
     * A tall 480x800 view at zoom 3 centred on tile point (4.5, 2.5), at latitude 55.8, covers tiles x 3..5 and
     * y 0..4, and the layer requests exactly those. Each is downloaded once per map scheme and stored in the disk
     * cache under its cache key; back in a scheme seen before, the tiles come from disk.
     */
    @Test
    public void visibleTilesAreFetchedOncePerSchemeAndCachedOnDisk() throws Exception {
        MapView2 view = MapTestViews.laidOut(480, 800);
        MapDisplay display = view.getMap();
        // Tile point (4.5, 2.5) at zoom 3. 480 px is 1.875 tiles, so x spans 4.5 ± 0.9375 =
        // 3.56..5.44, which gives tiles 3..5. 800 px is 3.125 tiles, so y spans 2.5 ± 1.5625 =
        // 0.94..4.06, which gives tiles 0..4. That is 15 tiles in all.
        display.setCenter(GeoMath.toGeoCoordinate(4.5 / 8, 2.5 / 8), Map.Animation.NONE, 3);
        Set<String> expected = new TreeSet<>();
        for (int x = 3; x <= 5; x++) {
            for (int y = 0; y <= 4; y++) {
                expected.add("3/" + x + "/" + y);
            }
        }

        List<Tile> tiles = runUntilLoaded(view, expected.size());
        assertEquals(expected, names(tiles, ""));
        // Each logged request carries the scheme before the tile name. Prefixing the names must
        // therefore reproduce the request log exactly, with no extra or missing tiles.
        assertEquals(names(tiles, scheme + "/"), server.requestedTiles());
        DiskCache disk = DiskCache.getInstance(RuntimeEnvironment.getApplication());
        // Disk writes can finish after the tiles are shown, so each key is polled against one
        // shared 5-second deadline before the assertion.
        long deadline = System.currentTimeMillis() + 5000;
        for (Tile tile : tiles) {
            while (!disk.contains(tile.getCacheKey()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            assertTrue(tile.getCacheKey(), disk.contains(tile.getCacheKey()));
        }

        // The grey scheme downloads the same 15 tiles again. Returning to the saved scheme must be
        // served from disk, which the request count of 1 per scheme below confirms.
        display.setMapScheme("normal.day.grey");
        runUntilLoaded(view, expected.size());
        display.setMapScheme(scheme);
        tiles = runUntilLoaded(view, expected.size());
        assertEquals(expected, names(tiles, ""));
        Set<String> both = names(tiles, scheme + "/");
        both.addAll(names(tiles, "normal.day.grey/"));
        // The log must hold both schemes' 15 tiles, 30 distinct entries.
        assertEquals(both, server.requestedTiles());
        for (Tile tile : tiles) {
            assertNotNull(tile.getName(), tile.getBitmap());
            assertEquals(tile.getName(), 1, server.requestCount(scheme, tile.getX(), tile.getY(), tile.getZoom()));
            assertEquals(tile.getName(), 1, server.requestCount("normal.day.grey", tile.getX(), tile.getY(), tile.getZoom()));
        }
    }

    /**
     * With the disk cache turned off, a 480x800 view at zoom 4 centred on tile point (9.5, 5.5) in the terrain
     * scheme still downloads its tiles x 8..10 and y 3..7 from the tile server, once each, and shows them.
     */
    @Test
    public void visibleTilesLoadFromServerWhenDiskCacheIsDisabled() throws Exception {
        MapView2 view = MapTestViews.laidOut(480, 800);
        MapDisplay display = view.getMap();
        DiskCache disk = DiskCache.getInstance(RuntimeEnvironment.getApplication());
        // The disk cache is a shared instance, so the finally block turns it back on whatever the
        // test's outcome.
        disk.setEnabled(false);
        try {
            display.setMapScheme("terrain.day");
            // Tile point (9.5, 5.5) at zoom 4, with 16 tiles across. x spans 9.5 ± 0.9375 =
            // 8.56..10.44, which gives tiles 8..10. y spans 5.5 ± 1.5625 = 3.94..7.06, which gives
            // tiles 3..7.
            display.setCenter(GeoMath.toGeoCoordinate(9.5 / 16, 5.5 / 16), Map.Animation.NONE, 4);
            Set<String> expected = new TreeSet<>();
            for (int x = 8; x <= 10; x++) {
                for (int y = 3; y <= 7; y++) {
                    expected.add("4/" + x + "/" + y);
                }
            }

            List<Tile> tiles = runUntilLoaded(view, expected.size());
            assertEquals(expected, names(tiles, ""));
            assertEquals(names(tiles, "terrain.day/"), server.requestedTiles());
            for (Tile tile : tiles) {
                assertNotNull(tile.getName(), tile.getBitmap());
                assertEquals(tile.getName(), 1, server.requestCount("terrain.day", tile.getX(), tile.getY(), tile.getZoom()));
            }
        } finally {
            disk.setEnabled(true);
        }
    }

    /**
     * Runs frames until the base layer shows count loaded tiles, then a few more frames.
     */
    private static List<Tile> runUntilLoaded(MapView2 view, int count) throws InterruptedException {
        // The 10-second wall-clock deadline is not itself a failure. If it passes, the caller's
        // assertions report the shortfall.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && loaded(view.getContainer().getVisibleObjects()) < count) {
            // frame() advances the main looper by 16 ms, while the sleep gives work on other
            // threads real time to complete.
            MapTestViews.frame();
            Thread.sleep(5);
        }
        // The extra frames run after the count is reached or the deadline passes, so the returned
        // list reflects a few more frames of settling.
        for (int i = 0; i < 5; i++) {
            MapTestViews.frame();
        }
        return view.getContainer().getVisibleObjects();
    }

    private static int loaded(List<Tile> tiles) {
        int n = 0;
        for (Tile tile : tiles) {
            n += tile.isLoaded() ? 1 : 0;
        }
        return n;
    }

    /**
     * A TreeSet makes the comparisons independent of order and collapses duplicate names.
     */
    private static Set<String> names(List<Tile> tiles, String prefix) {
        Set<String> names = new TreeSet<>();
        for (Tile tile : tiles) {
            names.add(prefix + tile.getName());
        }
        return names;
    }
}
