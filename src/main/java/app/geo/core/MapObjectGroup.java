package app.geo.core;

import android.content.Context;
import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The engine side of a public MapObject: which display owns it, where it is on screen and how it
 * is drawn. One group per object, made on first use; containers get a MapContainerGroup, markers a
 * MarkerGroup, other objects a plain group that draws nothing.
 */
public class MapObjectGroup {
    /**
     * Keys are weak, so a group lives only while its public object is reachable. The group holds
     * the object only through objectRef, so it does not keep its own key alive.
     */
    private static final Map<MapObject, MapObjectGroup> groups = new WeakHashMap<>();
    /**
     * Displays and hosts are both held weakly, so this table keeps neither alive.
     */
    private static final Map<MapDisplay, WeakReference<MapHost>> hosts = new WeakHashMap<>();

    protected WeakReference<MapHost> mapRef = new WeakReference<>(null);
    private WeakReference<MapDisplay> owner = new WeakReference<>(null);
    private WeakReference<MapObject> objectRef = new WeakReference<>(null);
    private PointF screenPosition;
    protected Context context;

    public static MapObjectGroup of(MapObject object) {
        // Synchronized so that concurrent first calls for one object get the same group.
        synchronized (groups) {
            MapObjectGroup group = groups.get(object);
            if (group == null) {
                // The kind is chosen once, at creation, and never changes for that object.
                if (object instanceof MapContainer) {
                    group = new MapContainerGroup(true);
                } else if (object instanceof MapMarker) {
                    group = new MarkerGroup();
                } else {
                    group = new MapObjectGroup();
                }
                group.objectRef = new WeakReference<>(object);
                groups.put(object, group);
            }
            return group;
        }
    }

    /**
     * Names the host that takes objects added to groups owned by a display.
     */
    static void bindHost(MapDisplay display, MapHost host) {
        synchronized (hosts) {
            hosts.put(display, new WeakReference<>(host));
        }
    }

    /**
     * The host is looked up now; a host bound later is picked up only when setOwner runs again. A
     * null display clears both the owner and the host.
     */
    public void setOwner(MapDisplay display) {
        owner = new WeakReference<>(display);
        WeakReference<MapHost> host;
        synchronized (hosts) {
            host = display == null ? null : hosts.get(display);
        }
        // Shares the binding's weak reference, so the group never keeps the host alive.
        mapRef = host == null ? new WeakReference<>(null) : host;
    }

    public MapDisplay getOwner() {
        return owner.get();
    }

    protected MapObject getObject() {
        return objectRef.get();
    }

    /**
     * Once the object is collected, the z-index reads 0 and setZIndex does nothing.
     */
    public int getZIndex() {
        MapObject object = getObject();
        return object == null ? 0 : object.getZIndex();
    }

    public void setZIndex(int index) {
        MapObject object = getObject();
        if (object != null) {
            object.setZIndex(index);
        }
    }

    public boolean isVisible() {
        MapObject object = getObject();
        // A collected object counts as visible.
        return object == null || object.isVisible();
    }

    /**
     * Drawn even while the map itself is hidden.
     */
    public boolean isAlwaysVisible() {
        return false;
    }

    void sortObjects() {
    }

    public GeoBoundingBox getBoundingBox() {
        return null;
    }

    public void setScreenPosition(PointF position) {
        screenPosition = position;
    }

    public PointF getScreenPosition() {
        return screenPosition;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * GL objects to delete; handing them out forgets them here.
     */
    public List<GlResource> getGlResources() {
        // The base holds no GL objects.
        return new ArrayList<>();
    }

    /**
     * Places the object for a view of width x height before it is drawn.
     */
    public void layout(int width, int height, RenderState.Projection projection) {
    }

    public void draw(RenderState state, float[] mvpMatrix, int width, int height) {
    }

    public void onDrawn(int width, int height) {
    }

    /**
     * A marker: its icon bitmap drawn with the anchor pixel on its coordinate, faded by its
     * transparency.
     */
    static class MarkerGroup extends MapObjectGroup {
        private BitmapMarker bitmapMarker;
        private android.graphics.Bitmap drawnBitmap;
        private final List<GlResource> released = new ArrayList<>();
        private PointF screen;

        /**
         * of() makes a MarkerGroup only for a MapMarker.
         */
        private MapMarker marker() {
            return (MapMarker) getObject();
        }

        @Override
        public GeoBoundingBox getBoundingBox() {
            MapMarker m = marker();
            return m.getCoordinate() == null ? null : new GeoBoundingBox(m.getCoordinate(), m.getCoordinate());
        }

        @Override
        public void layout(int width, int height, RenderState.Projection projection) {
            MapMarker m = marker();
            // A marker without a coordinate gets no screen point and is skipped in draw.
            screen = m.getCoordinate() == null ? null : projection.toScreenAt(m.getCoordinate(), width, height);
            android.graphics.Bitmap bitmap = m.getIcon() == null ? null : m.getIcon().getBitmap();
            // Compared by identity. A different bitmap object rebuilds the marker and queues the
            // old GL items for release; the same bitmap keeps them.
            if (bitmap != drawnBitmap) {
                if (bitmapMarker != null) {
                    released.addAll(bitmapMarker.getItems());
                }
                bitmapMarker = bitmap == null ? null : new BitmapMarker(bitmap);
                drawnBitmap = bitmap;
            }
            if (bitmapMarker != null) {
                bitmapMarker.setAnchor(m.getAnchorPoint());
                bitmapMarker.setScale(m.getTransparency());
            }
        }

        @Override
        public void draw(RenderState state, float[] mvpMatrix, int width, int height) {
            if (bitmapMarker != null && screen != null) {
                bitmapMarker.show();
                // GL y grows upwards from the bottom edge.
                bitmapMarker.draw(state, mvpMatrix, screen.x, height - screen.y);
            }
        }

        @Override
        public List<GlResource> getGlResources() {
            // Released items are handed out once and then forgotten. The current bitmap's items
            // are listed on every call and stay with the marker.
            List<GlResource> list = new ArrayList<>(released);
            released.clear();
            if (bitmapMarker != null) {
                list.addAll(bitmapMarker.getItems());
            }
            return list;
        }
    }
}
