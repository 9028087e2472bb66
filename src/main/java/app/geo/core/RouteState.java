package app.geo.core;

import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Z-index bookkeeping of a route: the index given to it and to the objects drawing it, and
 * whether it must be given again (set when the route changes its render type).
 */
public final class RouteState {
    /**
     * Weak keys, so a state never keeps a dropped route alive. The state holds its route only
     * weakly for the same reason.
     */
    private static final Map<MapRoute, RouteState> states = new WeakHashMap<>();
    private final WeakReference<MapRoute> route;
    private MapRoute.RenderType appliedType;
    /**
     * -1 means no index has been given yet, so the first check asks for one.
     */
    private int zIndex = -1;

    private RouteState(MapRoute route) {
        this.route = new WeakReference<>(route);
    }

    public static synchronized RouteState of(MapRoute route) {
        RouteState state = states.get(route);
        if (state == null) {
            state = new RouteState(route);
            states.put(route, state);
        }
        return state;
    }

    public boolean needsZIndexUpdate() {
        MapRoute r = route.get();
        // Once the route is gone, an update is asked for only if no index was ever set.
        return zIndex < 0 || (r != null && appliedType != r.getRenderType());
    }

    public void setZIndex(int index) {
        zIndex = index;
        MapRoute r = route.get();
        // The index is kept even when the route is gone; nothing else is touched.
        if (r == null) {
            return;
        }
        // Records the render type, so a later change of type asks for the index again.
        appliedType = r.getRenderType();
        r.setZIndex(index);
        // Loops over a copy of the group, so the group can change meanwhile without breaking the
        // loop.
        for (MapObject item : RouteUtils.groupOf(r).getItems()) {
            item.setZIndex(index);
        }
    }

    public int getZIndex() {
        return zIndex;
    }
}
