// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.Map.
package com.here.android.mpa.mapping;

import android.graphics.PointF;
import android.view.View;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map model behind a MapView: centre, zoom, scheme and the objects added to it. Draws nothing;
 * projection is Web Mercator with 256-pixel tiles, so the world is 256 * 2^zoom pixels wide. The
 * transform centre is the screen point the centre coordinate is shown at (the view middle unless
 * set).
 */
public class Map {
    public enum Animation {
        NONE, LINEAR, BOW
    }

    public static abstract class InfoBubbleAdapter {
        public abstract View getInfoBubbleContents(MapMarker marker);

        public abstract View getInfoBubble(MapMarker marker);
    }

    public interface OnSchemeChangedListener {
        void onMapSchemeChanged(String scheme);
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState state);
    }

    public static final String MAP_SCHEME_NORMAL_DAY = "normal.day";
    private static final double TILE_SIZE = 256.0;
    private static final double MAX_LAT = 85.05112878;

    private GeoCoordinate center = new GeoCoordinate(0, 0);
    private double zoomLevel = 2;
    private String mapScheme = MAP_SCHEME_NORMAL_DAY;
    private int width;
    private int height;
    private PointF transformCenter;
    private final List<MapObject> objects = new ArrayList<>();
    private final CopyOnWriteArrayList<OnTransformListener> transformListeners = new CopyOnWriteArrayList<>();

    public Map() {
    }

    public synchronized boolean addMapObject(MapObject object) {
        if (object == null || objects.contains(object)) {
            return false;
        }
        return objects.add(object);
    }

    public synchronized boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public synchronized List<MapObject> getMapObjects() {
        return new ArrayList<>(objects);
    }

    public void addTransformListener(OnTransformListener listener) {
        if (listener != null) {
            transformListeners.addIfAbsent(listener);
        }
    }

    public void removeTransformListener(OnTransformListener listener) {
        transformListeners.remove(listener);
    }

    /** Called by the owning view when it is laid out. */
    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getMinZoomLevel() {
        return 0;
    }

    public double getMaxZoomLevel() {
        return 20;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Clamped to the min..max range.
     */
    public void setZoomLevel(double level) {
        setZoomLevel(level, Animation.NONE);
    }

    public void setZoomLevel(double level, Animation animation) {
        transform(center, level);
    }

    public String getMapScheme() {
        return mapScheme;
    }

    /**
     * A null scheme is ignored.
     */
    public void setMapScheme(String scheme) {
        if (scheme == null || scheme.equals(mapScheme)) {
            return;
        }
        mapScheme = scheme;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        transform(center, zoomLevel);
    }

    public void setCenter(GeoCoordinate center, Animation animation, double zoomLevel, float orientation, float tilt) {
        transform(center, zoomLevel < 0 ? this.zoomLevel : zoomLevel);
    }

    public PointF getTransformCenter() {
        if (transformCenter != null) {
            return new PointF(transformCenter.x, transformCenter.y);
        }
        return new PointF(width / 2f, height / 2f);
    }

    public void setTransformCenter(PointF point) {
        transformCenter = point == null ? null : new PointF(point.x, point.y);
    }

    /**
     * Centres the box on the transform centre at the largest zoom at which it fits in width x
     * height pixels. The orientation is accepted for compatibility; this map is never rotated.
     */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        if (box == null || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Bounding box and a positive size are required");
        }
        double x1 = lonToX(box.getTopLeft().getLongitude());
        double x2 = lonToX(box.getBottomRight().getLongitude());
        if (x2 < x1) {
            x2 += 1;
        }
        double y1 = latToY(box.getTopLeft().getLatitude());
        double y2 = latToY(box.getBottomRight().getLatitude());
        double spanX = Math.abs(x2 - x1), spanY = Math.abs(y2 - y1);
        double zoom = getMaxZoomLevel();
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(width / (spanX * TILE_SIZE)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(height / (spanY * TILE_SIZE)));
        }
        double cx = (x1 + x2) / 2;
        if (cx > 1) {
            cx -= 1;
        }
        transform(new GeoCoordinate(yToLat((y1 + y2) / 2), xToLon(cx)), zoom);
    }

    public void zoomTo(GeoBoundingBox box, Animation animation, float orientation) {
        zoomTo(box, width, height, animation, orientation);
    }

    /**
     * The visible area of the whole view, or null before the view has a size.
     */
    public GeoBoundingBox getBoundingBox() {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new GeoBoundingBox(pixelToGeo(new PointF(0, 0)), pixelToGeo(new PointF(width, height)));
    }

    public GeoCoordinate pixelToGeo(PointF point) {
        double scale = TILE_SIZE * Math.pow(2, zoomLevel);
        PointF tc = getTransformCenter();
        double x = lonToX(center.getLongitude()) + (point.x - tc.x) / scale;
        double y = latToY(center.getLatitude()) + (point.y - tc.y) / scale;
        x = x - Math.floor(x);
        return new GeoCoordinate(yToLat(Math.max(0, Math.min(1, y))), xToLon(x));
    }

    public PointF projectToPixel(GeoCoordinate coordinate) {
        double scale = TILE_SIZE * Math.pow(2, zoomLevel);
        PointF tc = getTransformCenter();
        double dx = lonToX(coordinate.getLongitude()) - lonToX(center.getLongitude());
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        double dy = latToY(coordinate.getLatitude()) - latToY(center.getLatitude());
        return new PointF((float) (tc.x + dx * scale), (float) (tc.y + dy * scale));
    }

    private void transform(GeoCoordinate newCenter, double newZoom) {
        for (OnTransformListener listener : transformListeners) {
            listener.onMapTransformStart();
        }
        if (newCenter != null) {
            double lat = Math.max(-MAX_LAT, Math.min(MAX_LAT, newCenter.getLatitude()));
            center = new GeoCoordinate(lat, newCenter.getLongitude(), newCenter.getAltitude());
        }
        zoomLevel = Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), newZoom));
        MapState state = new MapState(center, zoomLevel, 0f, 0f);
        for (OnTransformListener listener : transformListeners) {
            listener.onMapTransformEnd(state);
        }
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    static double lonToX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    static double xToLon(double x) {
        return x * 360.0 - 180.0;
    }

    static double latToY(double lat) {
        double clamped = Math.max(-MAX_LAT, Math.min(MAX_LAT, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double yToLat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
