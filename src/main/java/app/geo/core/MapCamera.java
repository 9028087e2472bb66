package app.geo.core;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * Projection of a MapDisplay: screen pixels to coordinates for the display's current centre and
 * scale (pixels per world width, see GeoMath.scaleAtZoom). The view size is the display's viewport,
 * or the size last given to setZoomAndSize while it has none.
 */
public class MapCamera {
    private final MapDisplay display;
    private float zoom;
    private float width;
    private float height;

    public MapCamera(MapDisplay display) {
        this.display = display;
    }

    /**
     * Note the order: height comes before width. These sizes are used only while the display has
     * no viewport.
     */
    public void setZoomAndSize(float zoom, float height, float width) {
        this.zoom = zoom;
        this.height = height;
        this.width = width;
    }

    public float getZoom() {
        return zoom;
    }

    private float viewWidth() {
        return display.getViewport() != null ? display.getViewWidth() : width;
    }

    private float viewHeight() {
        return display.getViewport() != null ? display.getViewHeight() : height;
    }

    /**
     * A size and a tile size are known, so pixels can be turned into coordinates.
     */
    public boolean isReady() {
        return viewWidth() > 0 && viewHeight() > 0 && display.getOrientation() > 0;
    }

    public boolean isValid() {
        // Also needs a centre, because pixel positions are offsets from it.
        return isReady() && display.getCenter2() != null;
    }

    /**
     * The coordinate shown at a pixel, the view middle showing the display centre.
     */
    public GeoCoordinate pixelToGeo(float x, float y) {
        return pixelToGeo(display.getCenter2(), display.getScale(), x, y);
    }

    /**
     * Works in world-width units. The pixel's offset from the view middle is divided by the scale
     * and added to the centre. Example: at scale 1024, a pixel 256 right of the middle lies a
     * quarter of the world width east. Latitude comes through tileYToLat because y is not linear
     * in latitude.
     */
    private GeoCoordinate pixelToGeo(GeoCoordinate center, int scale, float x, float y) {
        double tx = GeoMath.toTileX(center) + (x - viewWidth() / 2.0) / scale;
        double ty = GeoMath.toTileY(center) + (y - viewHeight() / 2.0) / scale;
        return new GeoCoordinate(GeoMath.tileYToLat(ty), GeoMath.tileXToLon(tx));
    }

    /**
     * The area between two screen corners (left/top and right/bottom pixels).
     */
    public GeoBoundingBox boundsOf(float left, float top, float right, float bottom) {
        return new GeoBoundingBox(pixelToGeo(left, top), pixelToGeo(right, bottom));
    }

    /**
     * The area the whole view would show centred on a coordinate at a scale.
     */
    public GeoBoundingBox boundsAt(GeoCoordinate center, int scale) {
        // Pixel (0,0) gives the top-left corner and (width,height) the bottom-right. The display
        // is left unchanged.
        return new GeoBoundingBox(pixelToGeo(center, scale, 0, 0), pixelToGeo(center, scale, viewWidth(), viewHeight()));
    }
}
