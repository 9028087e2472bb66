package app.geo.core;

import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Z-index bookkeeping of a route: the index given to it and to the objects drawing it, and
 * whether it must be given again (set when the route changes its render type).
 */
public final class RouteState {
    private static final Map<MapRoute, RouteState> states = new WeakHashMap<>();
    private final MapRoute route;
    private MapRoute.RenderType appliedType;
    private int zIndex = -1;

    private RouteState(MapRoute route) {
        this.route = route;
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
        return zIndex < 0 || appliedType != route.getRenderType();
    }

    public void setZIndex(int index) {
        zIndex = index;
        appliedType = route.getRenderType();
        route.setZIndex(index);
        for (MapObject item : RouteUtils.groupOf(route).getItems()) {
            item.setZIndex(index);
        }
    }

    public int getZIndex() {
        return zIndex;
    }
}
