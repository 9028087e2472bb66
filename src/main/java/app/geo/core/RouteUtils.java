/*
 * Keeps, for each route, the group of map objects drawn for it, created on first request. The map
 * holds routes weakly, so an entry can be dropped once its route is no longer strongly reachable
 * elsewhere. Group methods lock on the group, and groupOf locks on the class.
 */
package app.geo.core;

import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The map objects that draw each route (its polylines and markers), kept per route.
 */
public final class RouteUtils {
    private static final Map<MapRoute, RouteGroup> groups = new WeakHashMap<>();

    private RouteUtils() {
    }

    public static synchronized RouteGroup groupOf(MapRoute route) {
        RouteGroup group = groups.get(route);
        if (group == null) {
            group = new RouteGroup();
            groups.put(route, group);
        }
        return group;
    }

    public static class RouteGroup {
        private final List<MapObject> items = new ArrayList<>();

        public synchronized List<MapObject> getItems() {
            // Returns a copy, so callers such as RouteState can iterate while others add or
            // remove.
            return new ArrayList<>(items);
        }

        public synchronized void add(MapObject object) {
            // Null objects and objects already present by equals are skipped, so each object is
            // held at most once.
            if (object != null && !items.contains(object)) {
                items.add(object);
            }
        }

        public synchronized void remove(MapObject object) {
            items.remove(object);
        }
    }
}
