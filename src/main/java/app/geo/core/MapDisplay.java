/*
 * Keeps the view state of one map (center, zoom, orientation, padding and pixel viewport) and
 * converts between screen pixels, projected tile coordinates and geographic coordinates. Moves go
 * through setCenter, animateTo and jumpTo, which update the state and the tile-centre fields and
 * then tell the current MapController to invalidate, animate or resume. Linear animations run as
 * 20 ticks that a Handler posts one after another. Map objects and tile layers are recorded
 * locally as well as handed to the controller: layers are handed again by setRenderer, and both
 * objects and layers by refreshAll. A do-nothing controller serves until setRenderer supplies one,
 * and scheme and language choices live in the shared Settings2 instance.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.common.ViewRect;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.PositionIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the display state of a map and forwards rendering work
 * to a {@link MapController}.
 */
public class MapDisplay implements MapSurface {
	
    /**
     * Shared all-zero padding. onViewSizeChanged tests identity against this array, so any padding
     * set through setPadding, even all zeros, counts as custom and is reapplied on resize.
     */
    private static final int[] ZERO_PADDING = { 0, 0, 0, 0 };

    private static final GeoBoundingBox EMPTY_BOUNDS = new GeoBoundingBox(new GeoCoordinate(0, 0), new GeoCoordinate(0, 0));

    /**
     * Returned by computeScreenCenter before the viewport has a size. A (-1,-1) center lies
     * outside any view, so onViewSizeChanged replaces it on the first resize.
     */
    private final static PointF INVALID_POINT = new PointF(-1, -1);

    /**
     * Holds center, zoom, orientation, padding and bounds. As an inner class it reads the
     * enclosing display's camera and viewport to derive bounds.
     */
    public class MapState2 {
        /**
         * Center and zoom are volatile, so other threads read the latest value without locking;
         * setZoom locks only to pair its range check with the write.
         */
        private volatile GeoCoordinate center = new GeoCoordinate(52.530912900000001D, 13.3848537D);
        private volatile double zoom = 12D;
        private final GeoBoundingBox bounds;
        private int orientation;
        /**
         * Left, top, right, bottom in pixels. setPadding and setScreenCenter replace the whole
         * array; no element is ever written in place.
         */
        private int[] padding;

        MapState2() {
            padding = MapDisplay.ZERO_PADDING;
            bounds = EMPTY_BOUNDS;
            orientation = 0;
        }

        /**
         * Values outside 2 to 20 are ignored without error, e.g. setZoom(25) keeps the old zoom.
         * jumpTo clamps before calling, so its value is kept.
         */
        void setZoom(double d) {
            synchronized (this) {
                if (d >= 2D && d <= 20D)
                    zoom = d;
            }
        }

        /**
         * Pixels per projected unit, as GeoMath.scaleAtZoom derives it from zoom and orientation;
         * geoToScreen multiplies by it and screenToGeo divides by it.
         */
        public int getScale() {
            return GeoMath.scaleAtZoom(getZoom(), orientation);
        }

        public GeoCoordinate getCenter3() {
            return center;
        }

        public int getOrientation() {
            return orientation;
        }
        
        void setCenter(GeoCoordinate geocoordinate) {
            center = geocoordinate;
        }

        public double getZoom() {
            return zoom;
        }

        /**
         * Besides storing the value, passes it to TileCache through a static call.
         */
        public void setOrientation(int i) {
            orientation = i;
            TileCache.setOrientation(i);
        }

        /**
         * Used by getState. The copy starts with ZERO_PADDING and a fixed bounds box taken from
         * getBounds at copy time, so a non-empty box in the copy does not follow later camera
         * moves.
         */
        public synchronized MapState2 copy() {
            return new MapState2(center, zoom, getBounds(), orientation);
        }

        /**
         * Used by copy. Padding is not a parameter and starts as ZERO_PADDING.
         */
        MapState2(GeoCoordinate geoCoordinate, double d, GeoBoundingBox geoBoundingBox, int i) {
            padding = MapDisplay.ZERO_PADDING;
            zoom = d;
            center = geoCoordinate;
            bounds = geoBoundingBox;
            orientation = i;
        }

        /**
         * Returns the visible {@link GeoBoundingBox} of this
         * {@link MapSurface}
         * 
         * @return The {@link GeoBoundingBox} value
         */
        public GeoBoundingBox getBounds() {
            // A non-empty stored box wins. Otherwise the camera projects the whole viewport from
            // (0,0) to its width and height, and while the camera or viewport is not ready the
            // empty stored box is returned.
            if (!bounds.isEmpty())
                return bounds;
            if (camera != null && camera.isReady() && getViewport() != null) {
                return camera.boundsOf(0.0F, 0.0F, getViewport().width(), getViewport().height());
            }
            else {
                return bounds;
            }
        }

        /**
         * The camera is used only when the view has a size and padding is set and leaves room. For
         * example, a 1000 by 800 view with padding 100,50,300,0 gives the box over pixels 100..700
         * by 50..800. Otherwise this falls back to getBounds.
         */
        GeoBoundingBox getPaddedBounds() {
            if (isReady() && hasPadding() && paddingFits()) {
                return camera.boundsOf(padding[0], padding[1], getViewport().width() - padding[2], getViewport().height() - padding[3]);
            }
            else {
                return getBounds();
            }
        }

        /**
         * The same padded box as getPaddedBounds, reduced to its center. Without usable padding
         * the stored center comes back unchanged.
         */
        GeoCoordinate getPaddedCenter() {
            if (isReady() && hasPadding() && paddingFits()) {
                return camera.boundsOf(padding[0], padding[1], getViewWidth() - padding[2], getViewHeight() - padding[3]).getCenter();
            }
            else {
                return center;
            }
        }

    }

    /**
     * jumpTo and setCenter keep this in step with the state's center, so getCenterX and getCenterY
     * give it without a coordinate conversion.
     */
    private double centerX;

    private double centerY;

    /**
     * Current position and zoom of a linear animation. stepAnimation moves them by stepX, stepY
     * and zoomStep on each tick.
     */
    private double animX;

    private double animY;

    private double stepX;

    private double stepY;

    private double animZoom;

    private double zoomStep;

    /**
     * Ticks left in a linear animation. animateTo sets it to 20 and stepAnimation counts down to
     * 0, then makes a last jump and stops.
     */
    private int animationCount;

    /**
     * Every layer passed to addLayerObject, kept even when the controller rejected it, so
     * setRenderer and refreshAll can hand it to the controller again.
     */
    private HashSet<TileSource> layerObjects = new HashSet();

    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates.
     */
    private CopyOnWriteArrayList<Map.OnTransformListener> transformListeners;

    /**
     * Screen rectangle of the map in pixels. It is null until set, and then getViewWidth and
     * getViewHeight read 0, which makes isReady false.
     */
    private RectF viewport;

    /**
     * The Map state.
     */
    private MapState2 state = new MapState2();

    /**
     * {@link Map.OnSchemeChangedListener} for notifying
     * when the map scheme is changed.
     */
    private CopyOnWriteArrayList<Map.OnSchemeChangedListener> schemeListeners = new CopyOnWriteArrayList();

    private MapCamera camera;

    private PositionIndicator positionIndicator;

    /**
     * Pixel point that getCenterPoint and zoomAt treat as the center. setPadding moves it to the
     * middle of the padded area.
     */
    private PointF screenCenter;

    /**
     * Size of the rectangle built by pointToViewRect; the constructor sets both to 51.
     */
    private int bubbleWidth;

    private int bubbleHeight;

    /**
     * setCenter sets this when padding exists but the view has no size yet. onViewSizeChanged then
     * replays setCenter so the padding offset is applied, and clears the flag either way.
     */
    private boolean pendingCenterChange;

    private MapController renderer;

    private GestureHandler gestureHandler;

    /**
     * Disposes the controller when run; jumpTo cancels it through UiThread before each move.
     */
    private Runnable idleTask;

    /**
     * Created in the constructor, so it posts to the Looper of the thread that built the display.
     */
    private Handler handler;

    /**
     * Runs stepAnimation and posts itself again after 10 ms while stepAnimation returns true.
     */
    private Runnable animationTask;

    /**
     * Plain map objects keyed by the hashCode of their MapObjectGroup. A second object with the
     * same key replaces the first, and refreshAll hands the whole array to the controller again.
     */
    private SparseArray<MapObject> objectsById = new SparseArray();

    /**
     * Adapter for creating info bubbles.
     */
    private Map.InfoBubbleAdapter infoBubbleAdapter;

    private SchemeTracker schemeTracker;

    /**
     * The Map context.
     */
    private Context context;
    
    /**
     * Stops the animation and resumes the renderer.
     */
    private void stopAnimation() {
        // Removes any queued animation tick before resuming, so no queued step runs after the
        // stop.
        handler.removeCallbacks(animationTask);
        renderer.resume();
    }

    /**
     * Just the screen center.
     *
     * @return the point
     */
    private PointF computeScreenCenter() {
        // Half the viewport size, e.g. 800 by 600 gives (400, 300). Before the viewport has a size
        // the shared INVALID_POINT comes back.
        if (isReady())
            return new PointF((float) getViewWidth() / 2.0F, (float) getViewHeight() / 2.0F);
        else
            return INVALID_POINT;
    }

    /**
     * Tells whether any padding is set.
     *
     * @return true, if successful
     */
    private boolean hasPadding() {
        return state.padding[0] != 0 || state.padding[1] != 0 || state.padding[2] != 0 || state.padding[3] != 0;
    }

    /**
     * Tells whether the viewport has a size.
     *
     * @return true, if width and height are positive
     */
    private boolean isReady() {
        // A null viewport reads as 0 wide and high and fails this test.
        return getViewHeight() > 0 && getViewWidth() > 0;
    }

    /**
     * Checks if our padding isn't too large
     * for the actual viewport size.
     *
     * @return true, if it is okay to do padding calculations
     */
    private boolean paddingFits() {
        // The comparison is strict, e.g. left 300 plus right 200 on a 500-pixel width fails, and
        // callers then ignore the padding.
        return (state.padding[0] + state.padding[2]) < getViewWidth() &&
                (state.padding[1] + state.padding[3]) < getViewHeight();
    }

    /**
     * Advances the running animation by one step.
     *
     * @return true, if a need arises to step again
     */
    private boolean stepAnimation() {
        // Each tick moves animX one twentieth of the way, since animateTo set stepX to start minus
        // target over 20. After 20 ticks animX equals the target, up to rounding.
        if (animationCount > 0) {
            animX -= stepX;
            animY -= stepY;

            animZoom += zoomStep;
            animationCount--;

            // Each tick is an immediate jump through animateTo with NONE, which clamps again and
            // calls jumpTo.
            animateTo(animX, animY, animZoom, Map.Animation.NONE, true);

            return true;
        } else {
            // The count has reached 0: one last jump at the final values, then the ticks stop and
            // the controller resumes. Returning false keeps animationTask from posting itself
            // again.
            animateTo(animX, animY, animZoom, Map.Animation.NONE, true);

            stopAnimation();

            return false;
        }
    }

    /**
     * Hands every stored plain object to the controller again. Containers and routes are not
     * stored here, only their children.
     */
    private void renderObjects() {
        for (int i = 0; i < objectsById.size(); i++) {
            renderer.addObject(objectsById.valueAt(i));
        }
    }

    /**
     * setRenderer calls this, so layers added while the do-nothing controller was active reach the
     * new one.
     */
    private void renderLayerObjects() {
        for (TileSource layerObject : layerObjects) {
            renderer.addLayer(layerObject);
        }

    }

    /**
     * Keeps the center at least half a visible span from the 0 and 1 edges of the projected axis.
     * With a half-span of 0.1, a center of 0.05 becomes 0.1 and 0.95 becomes 0.9. xy 0 selects x,
     * 1 selects y, and any other value passes through. If the half-span exceeds 0.5, the second
     * test wins and the result is 1 minus it.
     */
    private double clampCenter(Double center, int xy) {
        final GeoCoordinate center2 = getVisibleBounds().getCenter();
        final GeoCoordinate topLeft = getVisibleBounds().getTopLeft();
        if (xy == 0) {
            // Half the visible width in projected units, measured from the visible bounds' center
            // to its top-left corner.
            final double w05d = GeoMath.toTileX(center2) - GeoMath.toTileX(topLeft);

            if (center < 0 + w05d) {
                center = 0 + w05d;
            }

            if (center > 1 - w05d) {
                center = 1 - w05d;
            }
        } else if (xy == 1) {
            final double h05d = GeoMath.toTileY(center2) - GeoMath.toTileY(topLeft);
            if (center < 0 + h05d) {
                center = 0 + h05d;
            }
            if (center > 1 - h05d) {
                center = 1 - h05d;
            }
        }
        return center;
    }

    /**
     * Acts only when the view has a size, padding is set and fits, and orientation is nonzero;
     * otherwise the center comes back as given.
     */
    private GeoCoordinate offsetForPadding(GeoCoordinate newCenter, double zoom) {
        if (isReady() && hasPadding() && paddingFits() && state.getOrientation() != 0) {
            GeoBoundingBox padded = camera.boundsAt(newCenter, GeoMath.scaleAtZoom(zoom, state.getOrientation()));
            // The shift is half the padding difference, converted to degrees of the box the camera
            // reports at that center. For example, view width 1000, box width 10 degrees, left 200
            // and right 0 give 1 degree, which is subtracted from the longitude; top minus bottom
            // is added to the latitude. Afterwards the latitude is clamped and the longitude
            // wrapped.
            double cetreXOffset = (((double) (state.padding[0]) * padded.getWidth()) / getViewWidth()) / 2;
            cetreXOffset -= (((double) (state.padding[2]) * padded.getWidth()) / getViewWidth()) / 2;
            double cetreYOffset = (((double) (state.padding[1]) * padded.getHeight()) / getViewHeight()) / 2;
            cetreYOffset -= (((double) (state.padding[3]) * padded.getHeight()) / getViewHeight()) / 2;
            double newCenterLatitude = newCenter.getLatitude() + cetreYOffset;
            double newCenterLongitude = newCenter.getLongitude() - cetreXOffset;
            newCenterLatitude = GeoMath.clampLat(newCenterLatitude);
            newCenterLongitude = GeoMath.wrapLongitude(newCenterLongitude);
            newCenter = new GeoCoordinate(newCenterLatitude, newCenterLongitude);
        }
        return newCenter;
    }

    /**
     * Gets the width of the map display.
     *
     * @return the view width
     */
    public float getViewWidth() {
        return viewport == null ? 0 : viewport.width();
    }

    public int getScale() {
        return state.getScale();
    }

    public double getZoomLevel() {
        return state.getZoom();
    }

    /**
     * Only resumes the controller; no state changes.
     */
    public void redraw() {
        this.renderer.resume();
    }

    /**
     * Returns true even when setPrimaryLanguage rejects the default locale.
     */
    public boolean setDefaultPrimaryLanguage() {
        setPrimaryLanguage(LanguageTags.getDefaultLocale());
        return true;
    }

    /**
     * Moves the map to the given tile coordinates and zoom level at once.
     *
     * @param smooth passed on to the renderer's animate call
     */
    protected void jumpTo(double x, double y, double zoom, boolean smooth) {
        // A pending idle disposal is cancelled first, so the controller is not disposed just after
        // being moved.
        UiThread.cancel(idleTask);

        // Locks the display, so zoom, camera size and center change together with respect to other
        // synchronized methods such as onViewSizeChanged.
        synchronized (this) {
            this.setZoomLevel(GeoMath.clampDouble(zoom, 2, 20));
            // Without a viewport, one 1.6 times the default display size is set, e.g. a 1080 by
            // 1920 display gives 1728 by 3072.
            if (this.getViewport() == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                this.setViewport(new RectF(0, 0, 1.6f * (float) display.getWidth(), 1.6f * (float) display.getHeight()));
            }

            this.camera.setZoomAndSize((float) this.getZoomLevel(), this.getViewport().height(), this.getViewport().width());

            setCenterX(x);
            setCenterY(y);
            // The geographic center is converted back from the tile coordinates, so both forms
            // agree after the jump.
            state.setCenter(new GeoCoordinate(GeoMath.tileYToLat(y), GeoMath.tileXToLon(x)));
            renderer.animate(Map.Animation.NONE, smooth);
        }
    }

    /**
     * width and height only bound the screen-center check. Padding and readiness read the current
     * viewport, so it must already hold the new size for them to use it.
     */
    synchronized void onViewSizeChanged(int width, int height) {
        // Reapplies a custom padding, so screenCenter moves to the middle of the padded area for
        // the new size.
        if (state.padding != ZERO_PADDING) {
            setPadding(state.padding[0], state.padding[1], state.padding[2], state.padding[3]);
        }

        // A center outside the new size, INVALID_POINT included, is reset to the middle of the
        // view.
        if (screenCenter.x > width || screenCenter.x < 0 || screenCenter.y > height || screenCenter.y < 0) {
            screenCenter = computeScreenCenter();
        }

        // Replays a setCenter that was deferred while the view had no size, this time with the
        // padding offset.
        if (pendingCenterChange && hasPadding() && isReady()) {
            setCenter(state.getCenter3(), Map.Animation.NONE);
        }

        pendingCenterChange = false;

    }

    GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * The new controller receives every recorded layer at once; plain objects are handed again
     * only by refreshAll.
     */
    public void setRenderer(MapController renderer) {
        this.renderer = renderer;
        renderLayerObjects();
    }

    /**
     * Only a scheme that differs from the stored one is saved, recorded, cleared from the
     * controller and sent to listeners. Setting the same name again does nothing.
     */
    public void setMapScheme(String scheme) {
        String oldScheme = Settings2.peekInstance().getSetting("MAP-SCHEME");

        if (!scheme.contentEquals(oldScheme)) {
            Settings2.peekInstance().setSetting("MAP-SCHEME", scheme);

            schemeTracker.recordChange(oldScheme, scheme);

            renderer.clearObjects();
            notifySchemeChanged(scheme);
        }

    }

    /**
     * A null point is ignored. The point is copied, so later changes to the caller's PointF have
     * no effect.
     */
    public void setScreenCenter(PointF center) {
        if (center == null)
            return;
        // the explicit screen center replaces any padding
        state.padding = ZERO_PADDING;
        screenCenter = new PointF(center.x, center.y);

    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    /**
     * Returns a copy, so callers cannot change the display state through it.
     */
    public MapState2 getState() {
        return state.copy();
    }

    public RectF getViewport() {
        return viewport;
    }

    public float getViewHeight() {
        return viewport == null ? 0 : viewport.height();
    }

    public Map.InfoBubbleAdapter getInfoBubbleAdapter() {
        return infoBubbleAdapter;
    }

    public String getPrimaryLanguage() {
        return Settings2.peekInstance().getSetting("PRIMARY-LANGUAGE");
    }

    public String getMapScheme() {
        return Settings2.peekInstance().getSetting("MAP-SCHEME");
    }

    /**
     * Builds a new list on each call, so callers may modify it freely.
     */
    public List<String> getAvailableSchemes() {
        List<String> list = new ArrayList<String>();
        list.add("normal.day");
        list.add("satellite.day");
        list.add("terrain.day");
        list.add("hybrid.day");
        list.add("normal.day.grey");
        return list;
    }

    public String getSecondaryLanguage() {
        return Settings2.peekInstance().getSetting("SECONDARY-LANGUAGE");
    }

    /**
     * Returns the live list, not a copy.
     */
    public CopyOnWriteArrayList<Map.OnTransformListener> getTransformListeners() {
        return transformListeners;
    }

    /**
     * Returns a copy, so the caller's edits do not touch the state.
     */
    public int[] getPadding() {
        return Arrays.copyOf(state.padding, state.padding.length);
    }

    /**
     * Created on the first call and reused after that.
     */
    public PositionIndicator getPositionIndicator() {
        if (positionIndicator == null) {
            positionIndicator = PositionIndicatorFactory.create(new PositionIndicatorFactory(context, this));
        }
        return positionIndicator;
    }

    public GeoBoundingBox getVisibleBounds() {
        return state.getBounds();
    }

    public int getOrientation() {
        return state.getOrientation();
    }

    /**
     * Copies screenCenter, so callers cannot move it; before any size is known it yields (-1,-1).
     */
    public PointF getCenterPoint() {
        return new PointF(screenCenter.x, screenCenter.y);
    }

    public MapCamera getCamera() {
        return camera;
    }

    public GeoBoundingBox getPaddedBounds() {
        return state.getPaddedBounds();
    }

    public GeoCoordinate getVisibleCenter() {
        return state.getPaddedCenter();
    }

    /**
     * The limits 20 here and 2 in getMinZoom match the range MapState2.setZoom accepts and
     * setCenter checks.
     */
    public double getMaxZoom() {
        return 20;
    }

    /**
     * Inverse of geoToScreen around the middle of the viewport. On an 800-wide view at scale 256,
     * x 528 is 128 pixels right of the middle, which is 0.5 projected units. Returns null without
     * a center or viewport, and a null point throws NullPointerException.
     */
    public GeoCoordinate screenToGeo(PointF screenPoint) {
        Objects.requireNonNull(screenPoint, "PointF is out of range.");
        if (getCenter2() == null || getViewport() == null) {
            return null;
        }
        double x = GeoMath.toTileX(getCenter2()) + (screenPoint.x - (getViewport().width() / 2.0)) / getScale();
        double y = GeoMath.toTileY(getCenter2()) + (screenPoint.y - (getViewport().height() / 2.0)) / getScale();
        return new GeoCoordinate(GeoMath.tileYToLat(y), GeoMath.tileXToLon(x));
    }

    public void refreshAll() {
        state.setOrientation(renderer.getZoomLevel());
        // Sends all stored objects, then all stored layers, to the controller again.
        renderObjects();
        renderLayerObjects();
    }

    /**
     * An unchanged zoom returns before the controller is touched. Otherwise the view is
     * invalidated before the state change and resumed after it, even when setZoom rejects an
     * out-of-range value.
     */
    public void setZoomLevel(double zoomLevel) {
        if (state.getZoom() == zoomLevel) {
            return;
        }

        this.renderer.invalidateView();
        state.setZoom(zoomLevel);
        this.renderer.resume();
    }

    /**
     * Returns false for an all-zero first viewport or for unchanged edges. An existing RectF is
     * updated in place, so references obtained from getViewport see the new edges.
     */
    public boolean setViewport(float left, float top, float right, float bottom) {
        if (viewport == null && (left == 0 && right == 0 && top == 0 && bottom == 0) ||
                (viewport != null && viewport.left == left && viewport.top == top && viewport.right == right && viewport.bottom == bottom)) {
            return false;
        }
        if (viewport == null) {
            viewport = new RectF(left, top, right, bottom);
        } else {
            viewport.set(left, top, right, bottom);
        }

        return true;
    }

    /**
     * One point per coordinate, in order. It needs a viewport, because geoToScreen reads it.
     */
    public List<PointF> toScreenPoints(List<GeoCoordinate> geoCoordinate) {
        final List<PointF> pointFList = new ArrayList();
        for (int i = 0; i < geoCoordinate.size(); i++)
            pointFList.add(geoToScreen(geoCoordinate.get(i)));

        return pointFList;
    }

    public GeoCoordinate getCenter2() {
        return state.getCenter3();
    }

    /**
     * Returns true for any non-empty list, whatever each removal did; null or empty gives false.
     */
    public boolean removeObjects(List<MapObject> mapObjects) {
        if (mapObjects != null && !mapObjects.isEmpty()) {
            for (MapObject mapObject : mapObjects) {
                removeObject(mapObject);
            }
            return true;
        }
        return false;
    }

    public void setVisible(boolean visible) {
        // intentionally empty
    }

    /**
     * Stores the caller's rectangle itself, so later edits to it change the viewport.
     */
    public void setViewport(RectF viewportRect) {
        this.viewport = viewportRect;
    }

    /**
     * An entry is null wherever screenToGeo cannot convert.
     */
    public List<GeoCoordinate> toGeoCoordinates(List<PointF> pointFs) {
        List<GeoCoordinate> geoCoordinateList = new ArrayList<GeoCoordinate>();
        for (int i = 0; i < pointFs.size(); i++) {
            geoCoordinateList.add(screenToGeo(pointFs.get(i)));
        }
        return geoCoordinateList;
    }

    /**
     * A zoom of -1 keeps the current zoom. Any other value outside 2 to 20 throws, and this check
     * runs before the null check on center, which just returns.
     */
    public void setCenter(GeoCoordinate center, Map.Animation animation, double zoom) {

        if (zoom != -1 && (zoom > getMaxZoom() || zoom < getMinZoom())) {
            throw new IllegalArgumentException("New zoom level value is out of range.");
        }

        if (center == null) {
            return;
        }

        double newZoom = zoom == -1 ? state.getZoom() : zoom;

        GeoCoordinate newCenter = center;

        // With padding set, offsetForPadding shifts the center. Before the view has a size, the
        // unshifted center is kept and flagged for onViewSizeChanged.
        if (hasPadding()) {
            if (isReady()) {
                newCenter = offsetForPadding(center, newZoom);
            } else {
                pendingCenterChange = true;
            }
        }

        // Without animation, the state changes between invalidate and resume, so the controller
        // redraws with the new values.
        if (animation == Map.Animation.NONE) {
            renderer.invalidateView();
            state.setZoom(newZoom);
            state.setCenter(newCenter);
            // the tile centre fields are where gestures pan and zoom from
            centerX = GeoMath.toTileX(newCenter);
            centerY = GeoMath.toTileY(newCenter);
            renderer.resume();
        } else {
            // An animated move needs a ready camera and a sized view. Otherwise the target is
            // dropped and the tile-centre fields are only resynced to the current center.
            if (camera.isReady() && isReady()) {
                animateTo(GeoMath.toTileX(newCenter), GeoMath.toTileY(newCenter), newZoom, animation, false);
            } else {
                centerX = GeoMath.toTileX(getCenter2());
                centerY = GeoMath.toTileY(getCenter2());
            }
        }
    }

    public void removeSchemeListener(Map.OnSchemeChangedListener onSchemeChangedListener) {
        if (onSchemeChangedListener != null) {
            schemeListeners.remove(onSchemeChangedListener);
        }
    }

    /**
     * Null stores an empty string. Otherwise the locale's tag is normalized and stored only if it
     * is valid. Both kinds of change clear the controller's objects.
     */
    public boolean setSecondaryLanguage(Locale secondaryLang) {
        if (secondaryLang == null) {
            Settings2.peekInstance().setSetting("SECONDARY-LANGUAGE", "");
            renderer.clearObjects();
            return true;
        }
        String countryCode = LanguageCodes.normalize(LanguageTags.toLanguageTag(secondaryLang));
        if (LanguageValidator.isValid(countryCode)) {
            Settings2.peekInstance().setSetting("SECONDARY-LANGUAGE", countryCode);
            renderer.clearObjects();
            return true;
        }
        return false;
    }

    public void setCenterY(double centerY) {
        this.centerY = centerY;
    }

    public void removeTransformListener(Map.OnTransformListener onTransformListener) {
        if (onTransformListener != null) {
            transformListeners.remove(onTransformListener);
        }
    }

    public void setCenterX(double centerX) {
        this.centerX = centerX;
    }

    /**
     * Builds a rectangle of the bubble size centered on the given screen point.
     */
    public ViewRect pointToViewRect(PointF screenPoint) {
        // Half the size is rounded down, e.g. 51 gives -25, so a point at (100, 200) yields a 51
        // by 51 rectangle starting at (75, 175) with the point in its middle.
        final int x = -((bubbleWidth - 1) >> 1);
        final int y = -((bubbleHeight - 1) >> 1);
        return new ViewRect((int) screenPoint.x + x, (int) screenPoint.y + y,
                bubbleWidth, bubbleHeight);
    }

    public void pauseRendering() {
        this.renderer.pause();
    }

    /**
     * A container removes each child, and a route removes its group items and then the route
     * itself. Any other object leaves the controller and objectsById; a marker's visible info
     * bubble is hidden first. Every path ends by clearing the group's owner, and the result is
     * always true.
     */
    public boolean removeObject(MapObject mapObject) {
        if (mapObject instanceof MapContainer) {
            removeObjects(((MapContainer) mapObject).getAllMapObjects());
        } else if (mapObject instanceof MapRoute) {
            final MapRoute mapRoute = (MapRoute) mapObject;
            removeObjects(RouteUtils.groupOf(mapRoute).getItems());
            this.renderer.removeRoute(mapRoute);
        } else {
            if (mapObject instanceof MapMarker) {
                final MapMarker marker = ((MapMarker) mapObject);
                if (marker.isInfoBubbleVisible()) {
                    marker.hideInfoBubble();
                }
            }
            final MapObjectGroup group = MapObjectGroup.of(mapObject);
            this.renderer.removeObject(mapObject);
            objectsById.remove(group.hashCode());
        }
        final MapObjectGroup group = MapObjectGroup.of(mapObject);
        group.setOwner(null);

        return true;
    }

    public void setCenter(GeoCoordinate position, Map.Animation animation) {
        this.setCenter(position, animation, getZoomLevel());
    }

    public void setCenterAtScreen(PointF screenPoint, Map.Animation animation, double zoom) {
        this.setCenter(this.screenToGeo(screenPoint), animation, zoom);
    }

    public void setInfoBubbleAdapter(Map.InfoBubbleAdapter infoBubbleAdapter) {
        this.infoBubbleAdapter = infoBubbleAdapter;
    }

    /**
     * Negative values throw. The padding is stored even when it does not fit; then an error is
     * logged and screenCenter stays at the middle of the view. For example, a 1000 by 800 view
     * with padding 100,50,300,0 gives ((100+700)/2, (50+800)/2) = (400, 425).
     */
    public void setPadding(int left, int top, int right, int bottom) {
        if (left < 0 || top < 0 || right < 0 || bottom < 0)
            throw new IllegalArgumentException("Padding can not be less than 0.");
        state.padding = new int[] { left, top, right, bottom };
        screenCenter = computeScreenCenter();

        if (isReady()) {

            if (left + right >= getViewWidth()) {
                Log.e("HereMapView",
                        String.format("Sum of left(%d) and right(%d) padding can not be higher than map width(%.1f)",
                                left, right, getViewWidth()));
                return;
            }

            if (top + bottom >= getViewHeight()) {
                Log.e("HereMapView",
                        String.format("Sum of top(%d) and bottom(%d) padding can not be higher than map height(%.1f)",
                                top, bottom, getViewHeight()));
                return;
            }

            screenCenter = new PointF((left + (getViewWidth() - right)) / 2.0f,
                    (top + (getViewHeight() - bottom)) / 2.0f);
        }
    }

    /**
     * The layer leaves the local set even when the controller reports false.
     */
    public boolean removeLayerObject(TileSource tileSource) {
        layerObjects.remove(tileSource);
        return this.renderer.removeLayer(tileSource);
    }

    /**
     * Fits into the full viewport; with a null viewport this throws NullPointerException.
     */
    public void setZoomToBounds(GeoBoundingBox geoBoundingBox, Map.Animation animation) {
        this.fitBounds(geoBoundingBox, (int) this.getViewport().width(), (int) this.getViewport().height(), animation);
    }

    /**
     * The scale is the smaller of the two fits, e.g. 800 by 600 pixels for a rectangle 400 by 200
     * gives min(3, 2) = 2. When one side of the rectangle is zero, only the other side counts.
     */
    public void fitBounds(GeoBoundingBox geoBoundingBox, int width, int height, Map.Animation animation) {

        double centerX = GeoMath.toTileX(geoBoundingBox.getCenter());
        // midway in projected y, not at the mean latitude, so both edges fit
        double centerY = (GeoMath.toTileY(geoBoundingBox.getTopLeft()) + GeoMath.toTileY(geoBoundingBox.getBottomRight())) / 2;

        RectF targetBounds = GeoMath.toRectF(geoBoundingBox);

        double newScaleX;
        if (targetBounds.height() == 0 && targetBounds.width() == 0) {
            newScaleX = ZoomMath.scaleForZoom(getOrientation());
        } else {
            if (targetBounds.height() == 0) {
                newScaleX = width / targetBounds.width();
            } else {
                if (targetBounds.width() == 0) {
                    newScaleX = height / targetBounds.height();
                } else {
                    newScaleX = Math.min(height / targetBounds.height(),
                            width / targetBounds.width());
                }
            }
        }

        double newZoom = Math.log(newScaleX / getOrientation()) / Math.log(2);

        final double maxZoom = getMaxZoom();
        final double zoomDiff = maxZoom - getMinZoom();

        // The zoom is multiplied by a factor that runs from 0.99 at maximum zoom to 0.97 at
        // minimum zoom, so the result sits slightly below the computed fit. For example, zoom 11
        // gives ratio 0.5, factor 0.98 and zoom 10.78.
        final double factorRatio = (maxZoom - newZoom) / zoomDiff;

        final double maxScaleLoss = 0.02;
        final double factor = 0.99 - (maxScaleLoss * factorRatio);

        newZoom = newZoom * factor;

        animateTo(centerX, centerY, newZoom, animation, false);

        // Without animation, an extra resume follows the jump.
        if (animation == Map.Animation.NONE) {
            renderer.resume();
        }
    }

    /**
     * Pans by start minus end. Dragging from x 500 to x 400 gives +100, which moves the center
     * right so the content follows the drag. The int cast truncates fractions.
     */
    public void panBy(PointF startPixel, PointF endPixel) {
        this.panByPixels((int) (startPixel.x - endPixel.x), (int) (startPixel.y - endPixel.y), Map.Animation.NONE);
    }

    public void setOrientation(int orientation) {
        state.setOrientation(orientation);
    }

    /**
     * Recenters on the padded center. -1 keeps the zoom, and out-of-range values return silently
     * instead of throwing.
     */
    public void zoomToBounds(double zoomLevel, Map.Animation animation) {

        if (zoomLevel != -1 && (zoomLevel > getMaxZoom() || zoomLevel < getMinZoom())) {
            return;
        }

        this.setCenter(state.getPaddedCenter(), animation, zoomLevel);
    }

    /**
     * Centers on the point, zooms, then recenters on the point mirrored through the screen center.
     * With center (400, 300) and point (500, 300) the mirror is (300, 300), which brings the
     * geographic point back near x 500 at the new zoom. Only the last move uses the given
     * animation.
     */
    public void zoomAt(double zoomLevel, PointF screenPoint, Map.Animation animation) {
        this.setCenter(this.screenToGeo(screenPoint), Map.Animation.NONE);
        this.setZoomLevel(zoomLevel);
        PointF center = getCenterPoint();
        final float xDiff = center.x - screenPoint.x;
        final float yDiff = center.y - screenPoint.y;
        PointF panTo = new PointF(center.x + xDiff, center.y + yDiff);
        this.setCenter(this.screenToGeo(panTo), animation);
    }

    /**
     * Gets the scale of the base map at the given zoom level.
     *
     * @return the scale
     */
    public double getMetersPerPixel(double atLatitude) {
        double latitude = Math.cos(Math.toRadians(getCenter2().getLatitude()));
        double metersPerPixel;
        metersPerPixel = (4.007501668557849E07 / renderer.getZoomLevel() * latitude) / (Math.pow(2.0D, atLatitude));
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.xdpi * metersPerPixel * 100.0D;
    }

    /**
     * Uses the middle of the viewport, not screenCenter, so padding does not shift the result. At
     * scale 256, a point 0.5 projected units east of center on an 800-wide view gives x 528.
     */
    public PointF geoToScreen(GeoCoordinate geoCoord) {

        float screenX = (float) (getScale() * (GeoMath.toTileX(geoCoord) - GeoMath.toTileX(getCenter2())) + ((getViewport().width() / 2.0)));
        float screenY = (float) (getScale() * (GeoMath.toTileY(geoCoord) - GeoMath.toTileY(getCenter2())) + (getViewport().height() / 2.0));
        return new PointF(screenX, screenY);
    }

    /**
     * addIfAbsent keeps one registration per listener; null is ignored.
     */
    public void addSchemeListener(Map.OnSchemeChangedListener onSchemeChangedListener) {
        if (onSchemeChangedListener != null) {
            schemeListeners.addIfAbsent(onSchemeChangedListener);
        }
    }

    /**
     * Listeners are called synchronously on the caller's thread, in registration order.
     */
    public void notifySchemeChanged(String scheme) {
        if (schemeListeners == null) {
            return;
        }
        synchronized (schemeListeners) {
            for (Map.OnSchemeChangedListener listener : schemeListeners) {
                listener.onMapSchemeChanged(scheme);
            }
        }
    }

    /**
     * An invalid tag returns false and leaves the setting and the controller untouched.
     */
    public boolean setPrimaryLanguage(Locale primaryLang) {

        String countryCode = LanguageCodes.normalize(LanguageTags.toLanguageTag(primaryLang));

        if (LanguageValidator.isValid(countryCode)) {
            Settings2.peekInstance().setSetting("PRIMARY-LANGUAGE", countryCode);
            renderer.clearObjects();
            return true;
        }

        return false;
    }

    public void addTransformListener(Map.OnTransformListener onTransformListener) {
        if (onTransformListener != null) {
            this.transformListeners.addIfAbsent(onTransformListener);
        }
    }

    /**
     * Pixels are converted to projected units by dividing by the scale, e.g. 128 pixels at scale
     * 256 is 0.5 units.
     */
    public void panByPixels(int xDiff, int yDiff, Map.Animation animation) {
        this.animateTo(GeoMath.toTileX(getCenter2()) + (xDiff / (float) getScale()),
                GeoMath.toTileY(getCenter2()) + (yDiff / (float) getScale()), getZoomLevel(), animation, false);
    }

    /**
     * Moves the map to the given tile coordinates. A linear animation is
     * split into 20 steps; any other animation jumps at once.
     */
    public void animateTo(double x, double y, double zoomLevel, Map.Animation animation, boolean smooth) {

        // Clamping runs before either branch, so animated and immediate moves stop at the same
        // edge.
        x = clampCenter(x, 0);
        y = clampCenter(y, 1);

        if (animation.equals(Map.Animation.LINEAR)) {

            // Zoom and both axes are split into 20 equal ticks. animationTask posts the first one
            // at once and each later one 10 ms after the previous, roughly 200 ms in all.
            zoomStep = (zoomLevel - getZoomLevel()) / 20.0D;

            double xa = GeoMath.toTileX(getCenter2());
            double ya = GeoMath.toTileY(getCenter2());

            stepX = (xa - x) / 20.0D;
            stepY = (ya - y) / 20.0D;

            animZoom = getZoomLevel();

            animX = xa;
            animY = ya;

            animationCount = 20;

            // Passed on before the ticks start; each tick's own jump calls the controller with
            // smooth set to true.
            renderer.setFollowPosition(smooth);
            handler.postDelayed(animationTask, 0);
        } else {
            jumpTo(x, y, zoomLevel, smooth);

            // After the jump, the controller is invalidated so that it redraws.
            renderer.invalidateView();
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return renderer.onTouch(event);
    }

    /**
     * A container adds its children and takes ownership. A route adds its group items first and
     * reaches the controller only if that succeeds. A plain object goes to objectsById even when
     * the controller returns false, so refreshAll hands it over again. For containers the result
     * is always true.
     */
    public boolean addObject(MapObject mapObject) {
        boolean added = true;
        if (mapObject instanceof MapContainer) {
            final MapContainer mapContainer = (MapContainer) mapObject;
            addObjects(mapContainer.getAllMapObjects());
            final MapObjectGroup group = MapObjectGroup.of(mapObject);
            group.setOwner(this);
        } else if (mapObject instanceof MapRoute) {
            final MapRoute mapRoute = (MapRoute) mapObject;
            added = addObjects(RouteUtils.groupOf(mapRoute).getItems());
            if (added) {
                this.renderer.addRoute(mapRoute);

                final MapObjectGroup mapObjectGroup = MapObjectGroup.of(mapObject);
                mapObjectGroup.setOwner(this);
            }
        } else {
            added = this.renderer.addObject(mapObject);

            MapObjectGroup mapObjectGroup = MapObjectGroup.of(mapObject);
            objectsById.put(mapObjectGroup.hashCode(), mapObject);

            final MapObjectGroup group = MapObjectGroup.of(mapObject);
            group.setOwner(this);
        }

        return added;
    }

    /**
     * Returns true for any non-empty list, whatever each add returned.
     */
    public boolean addObjects(List<MapObject> mapObjects) {
        if (mapObjects != null && !mapObjects.isEmpty()) {
            for (MapObject mapObject : mapObjects) {
                addObject(mapObject);
            }
            return true;
        }

        return false;
    }

    public List<ViewObject> getObjectsAt(PointF point) {
        return this.renderer.getObjectsAt(point);
    }

    /**
     * Converts the ViewRect's x, y, width and height into edges, e.g. (10, 20, 30, 40) becomes
     * left 10, top 20, right 40, bottom 60.
     */
    public List<ViewObject> getObjectsIn(ViewRect rect) {
        RectF in = new RectF(rect.getX(), rect.getY(), rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());
        return this.renderer.getObjectsIn(in);
    }

    /**
     * The layer is recorded even when the controller rejects it. When accepted, its URL for the
     * arguments 0, 0, 1 is checked, and a non-empty URL outside that host records the current
     * scheme.
     */
    public boolean addLayerObject(TileSource tileSource) {
        boolean added = this.renderer.addLayer(tileSource);
        layerObjects.add(tileSource);
        if (added) {
            String tileUrl = tileSource.getTileUrl(0, 0, 1);
            if (!TextUtils.isEmpty(tileUrl) && !tileUrl.contains("here.com")) {
                // tiles come from a source outside here.com
                this.schemeTracker.recordScheme(getMapScheme());
            }
        }
        return added;
    }

    public double getMinZoom() {
        return 2;
    }

    /**
     * Default controller until setRenderer replaces it: it accepts nothing, reports zoom 0 and
     * returns null for object queries.
     */
    private class NoOpRenderer implements MapController{

        @Override
        public boolean onTouch(MotionEvent event) {
            return false;
        }

        @Override
        public boolean addObject(MapObject mapObject) {
            return false;
        }

        @Override
        public void removeObject(MapObject mapObject) {

        }

        @Override
        public boolean addLayer(TileSource tileSource) {
            return false;
        }

        @Override
        public boolean removeLayer(TileSource tileSource) {
            return false;
        }

        @Override
        public void addRoute(MapRoute mapRoute) {

        }

        @Override
        public void removeRoute(MapRoute mapRoute) {
        }

        @Override
        public int getZoomLevel() {
            return 0;
        }

        @Override
        public void clearObjects() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void animate(Map.Animation animation, boolean smooth) {
        }

        @Override
        public void invalidateView() {
        }

        @Override
        public void dispose() {

        }

        @Override
        public void setFollowPosition(boolean followPosition) {

        }

        @Override
        public List<ViewObject> getObjectsAt(PointF screenPoint) {
            return null;
        }

        @Override
        public List<ViewObject> getObjectsIn(RectF viewRect) {
            return null;
        }
        
    }
	
    /**
     * Instantiates a new map display.
     *
     */
    public MapDisplay() {
        idleTask = new Runnable() {

            @Override
            public void run() {
                if (renderer != null) {
                    renderer.dispose();
                }
            }
        };

        handler = new Handler();

        this.transformListeners = new CopyOnWriteArrayList();

        // The screen center stays invalid until setPadding, setScreenCenter or a resize sets it.
        screenCenter = INVALID_POINT;

        bubbleWidth = 51;
        bubbleHeight = 51;

        animationTask = new Runnable() {

            @Override
            public void run() {
                // Any exception from a tick is logged and ends the chain, since no repost follows.
                synchronized (this) {
                    try {
                        if (stepAnimation()) {
                            handler.postDelayed(this, 10);
                        }
                    } catch (Exception ex) {
                        Log.e("MapDisplay", "Animation Interrupted: " + ex.getMessage() + ": " + "animation count: " + animationCount);
                    }
                }
            }
        };

        // The do-nothing controller lets every forwarding call run before setRenderer is called.
        renderer = new NoOpRenderer();

        this.schemeTracker = SchemeTrackerFactory.create();

        this.context = AppContext.getContext();

        this.gestureHandler = new GestureHandler(this);
        camera = new MapCamera(MapDisplay.this);
        
    }
}
