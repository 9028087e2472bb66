/*
 * Checks that the map display's projection matches the tile grid that GeoMath describes, using a
 * view with 256-pixel tiles. The first test centres a square view on a tile corner. It then
 * compares the scale, the visible bounds, the camera's bounds at another scale, and
 * screen/coordinate conversions in both directions against GeoMath.tileBounds. The second test
 * fits a region into a wide view and checks that the region stays inside the view while nearly
 * filling it vertically.
 */
package app.geo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.mapping.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapCameraProjectionTest {
    /**
     * Tolerance in degrees for every latitude and longitude comparison made in assertCoordinate.
     */
    private static final double EPS = 1e-9;

    /**
     * A 512x512 view at zoom 3 centred on the corner shared by tiles x 3..4, y 2..3 shows exactly those four tiles.
     */
    @Test
    public void boundsAndPixelsMatchTheTileGrid() {
        MapDisplay display = MapTestViews.laidOut(512, 512).getMap();
        // Both arguments are fractions of the world. At zoom 3 the world is 8 tiles across, so 4/8
        // and 3/8 give the corner between columns 3 and 4 and rows 2 and 3.
        display.setCenter(GeoMath.toGeoCoordinate(4 / 8.0, 3 / 8.0), Map.Animation.NONE, 3);
        MapCamera camera = display.getCamera();

        assertEquals(GeoMath.scaleAtZoom(3, 256), display.getScale());
        // The 512 px view spans exactly two 256 px tiles each way from that corner. So its
        // top-left must be tile (3,2)'s top-left and its bottom-right tile (4,3)'s bottom-right.
        assertBox(GeoMath.tileBounds(3, 2, 3, null).getTopLeft(), GeoMath.tileBounds(4, 3, 3, null).getBottomRight(),
                display.getVisibleBounds());
        // the same centre one zoom deeper: 512 px cover two tiles of zoom 4 each way
        assertBox(GeoMath.tileBounds(7, 5, 4, null).getTopLeft(), GeoMath.tileBounds(8, 6, 4, null).getBottomRight(),
                camera.boundsAt(display.getCenter2(), GeoMath.scaleAtZoom(4, 256)));
        for (int x = 3; x <= 4; x++) {
            for (int y = 2; y <= 3; y++) {
                GeoBoundingBox tile = GeoMath.tileBounds(x, y, 3, null);
                // Pixel origin of tile (x, y) inside the view. For example, tile (3,2) starts at
                // (0,0) and tile (4,3) at (256,256).
                float left = (x - 3) * 256, top = (y - 2) * 256;
                assertCoordinate(tile.getTopLeft(), camera.pixelToGeo(left, top));
                // The top-left corner is probed through the camera and the bottom-right through
                // the display, so both conversion paths are covered.
                assertCoordinate(tile.getBottomRight(), display.screenToGeo(new PointF(left + 256, top + 256)));
                PointF back = display.geoToScreen(tile.getTopLeft());
                // A 1e-3 px tolerance absorbs float rounding in the round trip back to the screen.
                assertEquals(left, back.x, 1e-3);
                assertEquals(top, back.y, 1e-3);
            }
        }
    }

    /**
     * Zooming to a region shows all of it, with its longer side nearly filling the view.
     */
    @Test
    public void zoomToBoundsShowsTheWholeRegion() {
        MapDisplay display = MapTestViews.laidOut(600, 400).getMap();
        GeoBoundingBox region = new GeoBoundingBox(new GeoCoordinate(71, 5), new GeoCoordinate(55, 31));
        display.setZoomToBounds(region, Map.Animation.NONE);
        PointF topLeft = display.geoToScreen(region.getTopLeft());
        PointF bottomRight = display.geoToScreen(region.getBottomRight());
        // The projected corners must fall inside the 0..600 by 0..400 pixel area.
        assertTrue(topLeft.y >= 0 && bottomRight.y <= 400 && topLeft.x >= 0 && bottomRight.x <= 600);
        // The vertical extent must exceed 0.8 × 400 = 320 px. This checks that the fit is tight
        // along that side, not merely that the region is contained.
        assertTrue(bottomRight.y - topLeft.y > 0.8f * 400);
    }

    private static void assertBox(GeoCoordinate topLeft, GeoCoordinate bottomRight, GeoBoundingBox actual) {
        assertCoordinate(topLeft, actual.getTopLeft());
        assertCoordinate(bottomRight, actual.getBottomRight());
    }

    private static void assertCoordinate(GeoCoordinate expected, GeoCoordinate actual) {
        assertEquals(expected.getLatitude(), actual.getLatitude(), EPS);
        assertEquals(expected.getLongitude(), actual.getLongitude(), EPS);
    }
}
