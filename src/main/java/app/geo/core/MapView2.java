/*
 * Creates a MapDisplay and registers itself as the host for that display's object groups.
 * setDisplayOptions builds the MapContainer2 and connects it as renderer and object source. Until
 * that call, layer changes return false and render requests do nothing. Objects and routes sit in
 * lists guarded by the objects monitor and are copied out before sorting or iterating. Listeners
 * live in a copy-on-write list, so callbacks can register or unregister listeners.
 */
package app.geo.core;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map view of the engine: owns a MapDisplay (camera state), renders it through a MapContainer2
 * (tiles and objects on a MapSurfaceView) and feeds touches to the display's GestureHandler. It is
 * the display's MapController, the renderer's object source and the host of object groups.
 */
public class MapView2 extends FrameLayout implements MapController, MapObjectSource, MapHost, MarkerHost {
    /** Set while the zoom is held; the container takes the zoom from the scale and clears it. */
    public volatile boolean locked;
    /**
     * Also the key under which this view is bound as host in MapObjectGroup.
     */
    private final MapDisplay display;
    private MapContainer2 container;
    /**
     * 256 until setDisplayOptions; also returned as the zoom level.
     */
    private int tileSize = 256;
    private boolean followPosition;
    /**
     * Copy-on-write lets a listener unregister during a callback without a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<MapListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Its monitor also guards routes.
     */
    private final List<MapObject> objects = new ArrayList<>();
    private final List<MapRoute> routes = new ArrayList<>();

    public MapView2(Context context) {
        super(context);
        AppContext.setContext(context);
        // Tiles are loaded through the disk cache, which is off until a map view exists.
        DiskCache.getInstance(context.getApplicationContext() != null ? context.getApplicationContext() : context).setEnabled(true);
        display = new MapDisplay();
        // Groups owned by this display then add and remove objects through this view.
        MapObjectGroup.bindHost(display, this);
    }

    /**
     * Builds the renderer for a tile size in pixels and a tile pixel density (null: server default).
     */
    public void setDisplayOptions(int tileSize, Integer theme) {
        this.tileSize = tileSize;
        if (container != null) {
            // Each call replaces the container, so the old view is removed to keep a single
            // surface.
            removeView(container.getView());
        }
        container = new MapContainer2(getContext(), tileSize, theme);
        container.setObjectSource(this);
        container.setMap(this);
        // The renderer is set before refreshAll, so the refresh reaches the new container.
        display.setRenderer(this);
        display.refreshAll();
        addView(container.getView());
    }

    public MapDisplay getMap() {
        return display;
    }

    public MapContainer2 getContainer() {
        return container;
    }

    public void addMapListener(MapListener listener) {
        if (listener != null) {
            // addIfAbsent keeps one registration per listener; null is ignored.
            listeners.addIfAbsent(listener);
        }
    }

    public void removeMapListener(MapListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (MapListener l : listeners) {
            l.onMapAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Listeners are told before the superclass detaches, while the view is still attached.
        for (MapListener l : listeners) {
            l.onMapDetached(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport always covers the whole view; it is set before the size change is reported.
        display.setViewport(0, 0, w, h);
        display.onViewSizeChanged(w, h);
        invalidateView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture handler, and its result decides whether the event is
        // consumed.
        return display.getGestureHandler().onTouch(this, event);
    }

    // MapController

    @Override
    public boolean addLayer(TileSource layer) {
        return container != null && container.addLayer(layer);
    }

    @Override
    public boolean removeLayer(TileSource layer) {
        return container != null && container.removeLayer(layer);
    }

    /**
     * Touches are not consumed here, so the gesture handler pans and zooms.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void addRoute(MapRoute route) {
        synchronized (objects) {
            // Duplicate routes are ignored.
            if (!routes.contains(route)) {
                routes.add(route);
            }
        }
        invalidateView();
    }

    @Override
    public void removeRoute(MapRoute route) {
        synchronized (objects) {
            routes.remove(route);
        }
        invalidateView();
    }

    @Override
    public boolean addObject(MapObject object) {
        synchronized (objects) {
            // Null or an object already added returns false, and no listener is called.
            if (object == null || objects.contains(object)) {
                return false;
            }
            objects.add(object);
        }
        // Listeners run outside the lock, so they can add or remove objects themselves.
        for (MapListener l : listeners) {
            l.onObjectAdded(this, object);
        }
        invalidateView();
        return true;
    }

    @Override
    public void removeObject(MapObject object) {
        boolean removed;
        synchronized (objects) {
            // List.remove matches by equals and removes only the first match.
            removed = objects.remove(object);
        }
        if (removed) {
            if (container != null) {
                // After a removal, the object's GL resources are handed to the container.
                container.setObjects(MapObjectGroup.of(object).getGlResources());
            }
            for (MapListener l : listeners) {
                l.onObjectRemoved(this, object);
            }
            invalidateView();
        }
    }

    /**
     * Scheme or language changed: tiles are dropped and fetched again.
     */
    @Override
    public void clearObjects() {
        if (container != null) {
            container.invalidateLayers();
            container.requestRender();
        }
    }

    @Override
    public void setFollowPosition(boolean followPosition) {
        // Only stored; read back through isFollowPosition.
        this.followPosition = followPosition;
    }

    public boolean isFollowPosition() {
        return followPosition;
    }

    @Override
    public void invalidateView() {
        if (container != null) {
            container.requestRender();
        }
    }

    /**
     * The camera moved.
     */
    @Override
    public void animate(Map.Animation animation, boolean moveTo) {
        for (MapListener l : listeners) {
            l.onCenterChanged(this, animation, moveTo);
        }
        invalidateView();
    }

    @Override
    public void resume() {
        if (container != null) {
            container.onResume();
            container.requestRender();
        }
    }

    @Override
    public void pause() {
        if (container != null) {
            // No render is requested while paused.
            container.onPause();
        }
    }

    @Override
    public void dispose() {
        if (container != null) {
            container.invalidateLayers();
        }
    }

    /**
     * The tile size in pixels, which the display uses as its unit of scale.
     */
    @Override
    public int getZoomLevel() {
        return tileSize;
    }

    @Override
    public List<ViewObject> getObjectsIn(RectF rect) {
        // Marker rectangles in screen pixels; rectangles that only share an edge do not count as
        // intersecting.
        List<ViewObject> hits = new ArrayList<>();
        for (MapObject object : getObjects()) {
            RectF r = screenRect(object);
            if (r != null && RectF.intersects(r, rect)) {
                hits.add(object);
            }
        }
        return hits;
    }

    @Override
    public List<ViewObject> getObjectsAt(PointF point) {
        List<ViewObject> hits = new ArrayList<>();
        for (MapObject object : getObjects()) {
            RectF r = screenRect(object);
            // RectF.contains includes the left and top edges but not the right and bottom ones.
            if (r != null && r.contains(point.x, point.y)) {
                hits.add(object);
            }
        }
        return hits;
    }

    /**
     * Screen rectangle of a visible marker's icon, placed by its anchor; null for other objects.
     */
    private RectF screenRect(MapObject object) {
        // Non-markers, hidden markers and a view without a viewport are never hit.
        if (!(object instanceof MapMarker) || !object.isVisible() || display.getViewport() == null) {
            return null;
        }
        MapMarker marker = (MapMarker) object;
        if (marker.getCoordinate() == null) {
            return null;
        }
        PointF at = display.geoToScreen(marker.getCoordinate());
        PointF anchor = marker.getAnchorPoint();
        // Example: a 32x48 icon with anchor (16, 48) drawn at (100, 200) covers (84, 152) to (116,
        // 200). A marker without an icon covers 1x1.
        float w = marker.getIcon() == null ? 1 : Math.max(1, marker.getIcon().getWidth());
        float h = marker.getIcon() == null ? 1 : Math.max(1, marker.getIcon().getHeight());
        return new RectF(at.x - anchor.x, at.y - anchor.y, at.x - anchor.x + w, at.y - anchor.y + h);
    }

    // MapObjectSource

    /**
     * Objects in drawing order: ascending z-index.
     */
    @Override
    public List<MapObject> getObjects() {
        List<MapObject> copy;
        synchronized (objects) {
            // Copied under the lock and sorted outside it, so callers get a snapshot.
            copy = new ArrayList<>(objects);
        }
        // Collections.sort is stable, so objects with equal z-index keep the order they were added
        // in.
        Collections.sort(copy, new Comparator<MapObject>() {
            @Override
            public int compare(MapObject a, MapObject b) {
                return Integer.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return copy;
    }

    @Override
    public void setRouteZIndex(int zoomLevel) {
        List<MapRoute> routeCopy;
        synchronized (objects) {
            routeCopy = new ArrayList<>(routes);
        }
        // indices[0] goes to primary routes and indices[1] to secondary ones.
        int[] indices = ZIndexHelper.routeZIndices(zoomLevel);
        for (MapRoute route : routeCopy) {
            RouteState state = RouteState.of(route);
            int index = route.getRenderType() == MapRoute.RenderType.SECONDARY ? indices[1] : indices[0];
            // The index is set only when the state asks for it or the value differs.
            if (state.needsZIndexUpdate() || state.getZIndex() != index) {
                state.setZIndex(index);
            }
        }
        for (MapObject object : getObjects()) {
            // MapObjectGroup.of makes a MapContainerGroup for every container, so the cast holds.
            if (object instanceof MapContainer) {
                ((MapContainerGroup) MapObjectGroup.of(object)).setRouteZIndex(zoomLevel);
            }
        }
    }

    // MapHost and MarkerHost

    @Override
    public boolean addMapObject(MapObject object) {
        // Objects added by groups go to the display, not to this view's own list.
        return display.addObject(object);
    }

    @Override
    public boolean removeMapObject(MapObject object) {
        return display.removeObject(object);
    }

    @Override
    public void addMarker(MapMarker marker) {
        display.addObject(marker);
    }

    @Override
    public void removeMarker(MapMarker marker) {
        display.removeObject(marker);
    }

    @Override
    public Map.InfoBubbleAdapter getInfoBubbleAdapter() {
        // Uses the display's adapter.
        return display.getInfoBubbleAdapter();
    }
}
