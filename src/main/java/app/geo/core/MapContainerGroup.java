/*
 * Keeps an ordered list of map objects and a separate list of routes for one group, and mirrors
 * additions and removals onto the MapHost in mapRef while it is still reachable. When
 * applyVisibility is set, the group's visible flag and z-index are pushed onto members. objects is
 * re-sorted by z-index after changes. Both lists are guarded by locking on the list itself, and
 * add, remove and clear also hold the group's monitor.
 */
package app.geo.core;

import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapRoute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapContainerGroup extends MapObjectGroup {

	/**
	 * Set once by the constructor; decides whether add, remove and clear push the group's
	 * visibility and z-index onto members.
	 */
	private boolean applyVisibility;

	private boolean visible = true;

	private ArrayList<MapObject> objects;

	private ArrayList<MapRoute> routes;

	private int zIndex;

	/**
	 * Last index given to setRouteZIndex; the two route indices are derived from it and recomputed
	 * only when it changes.
	 */
	private int routeZIndexSource;

	// z-index for primary routes
	private int routeZIndexA;

	// z-index for secondary routes
	private int routeZIndexB;

	public MapContainerGroup(final boolean flag) {
		applyVisibility = flag;
		objects = new ArrayList<MapObject>();
		routes = new ArrayList<MapRoute>();
	}

	/**
	 * Depth-first search that hides only the first visible info bubble it meets and then returns
	 * true; false means none was showing. Container members recurse, and a true result from the
	 * nested search ends this one too.
	 */
	private static boolean hideInfoBubbles(final MapContainerGroup group) {
		synchronized (group.objects) {
			for (final MapObject object : group.objects) {
				if (object.getType() == MapObject.Type.MARKER) {
					final MapMarker marker = (MapMarker) object;
					if (marker.isInfoBubbleVisible()) {
						marker.hideInfoBubble();
						return true;
					}
				} else if (object.getType() == MapObject.Type.CONTAINER && hideInfoBubbles((MapContainerGroup) of(((MapContainer) object)))) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Null and unknown routes are ignored.
	 */
	void removeRoute(final MapRoute route) {
		synchronized (routes) {
			if (route != null && routes.contains(route)) {
				routes.remove(route);
			}
		}
	}

	void hideBubbles() {
		hideInfoBubbles(this);
	}

	@Override
	public void setZIndex(final int index) {
		// Negative indices are rejected. An unchanged index skips both the per-object update and
		// the re-sort.
		Preconditions.checkArgument(index >= 0, "Z index should be >= 0.");
		if (zIndex != index) {
			zIndex = index;

			synchronized (objects) {
				for (final MapObject object : objects) {
					object.setZIndex(zIndex);
				}
			}

			Collections.sort(objects, new ZIndexComparator());
		}
	}

	/**
	 * Containers, null and duplicates return false. A new object is appended and the list
	 * re-sorted, then the object is registered with the host if one is reachable. Visibility and
	 * z-index are applied only when a host exists and applyVisibility is set.
	 */
	public synchronized boolean add(final MapObject object) {
		if (object != null && object.getType() == MapObject.Type.CONTAINER) {
			return false;
		}
		synchronized (objects) {
			if (object != null && !objects.contains(object)) {
				final boolean added = objects.add(object);
				Collections.sort(objects, new ZIndexComparator());

				final MapHost map = mapRef.get();
				if (map != null) {
					map.addMapObject(object);
					if (applyVisibility) {
						object.setVisible(visible);
						object.setZIndex(zIndex);
					}
				}

				return added;
			}
		}

		return false;
	}

	/**
	 * Returns true whenever the object is absent afterwards, including when it was never a member;
	 * null returns false.
	 */
	public synchronized boolean remove(final MapObject object) {
		if (object == null) {
			return false;
		}

		synchronized (objects) {
			if (objects.contains(object)) {
				objects.remove(object);

				if (applyVisibility) {
					object.setVisible(visible);
				}

				final MapHost map = mapRef.get();
				if (map != null) {
					map.removeMapObject(object);
				}
			}
		}

		return !objects.contains(object);
	}

	/**
	 * Compares members, the map reference and the visible flag, the same fields hashCode uses.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		final Class<?> $class = obj.getClass();
		if (MapContainerGroup.class != $class) {
			return false;
		}

		final MapContainerGroup other = (MapContainerGroup) obj;
		if (objects == null) {
			if (other.objects != null) {
				return false;
			}
		} else {
			if (!objects.equals(other.objects)) {
				return false;
			}
		}

		if (mapRef == null) {
			if (other.mapRef != null) {
				return false;
			}
		} else {
			if (!mapRef.equals(other.mapRef)) {
				return false;
			}
		}

		if (visible != other.visible) {
			return false;
		}

		return true;
	}

	@Override
	public int getZIndex() {
		return zIndex;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public int hashCode() {
		// visible adds 1231 or 1237, the values Boolean.hashCode uses.
		int result = 31 + (objects == null ? 0 : objects.hashCode());
		result = 31 * result;
		result = result + (mapRef == null ? 0 : mapRef.hashCode());
		result = 31 * result;
		result = result + (visible ? 1231 : 1237);

		return result;
	}

	/**
	 * Returns a copy, so callers can iterate while the group changes.
	 */
	public List<MapObject> getObjects() {
		synchronized (objects) {
			return new ArrayList<MapObject>(objects);
		}
	}

	/**
	 * Bubbles are hidden first, then members are hidden (with applyVisibility) and removed from
	 * the host before the list is emptied. Returns true once empty, including for a group that was
	 * already empty.
	 */
	public synchronized boolean clear() {
		synchronized (objects) {
			if (!objects.isEmpty()) {
				hideBubbles();

				if (applyVisibility) {
					for (final MapObject object : objects) {
						object.setVisible(false);
					}
				}

				final MapHost map = mapRef.get();
				if (map != null) {
					for (final MapObject object : objects) {
						map.removeMapObject(object);
					}
				}

				objects.clear();
			}
		}

		return objects.isEmpty();
	}

	@Override
	void sortObjects() {
		synchronized (objects) {
			Collections.sort(objects, new ZIndexComparator());
		}
	}

	void addRoute(final MapRoute route) {
		synchronized (routes) {
			if (route != null && !routes.contains(route)) {
				routes.add(route);
			}
		}
	}

	/**
	 * Does nothing when the flag is unchanged. Otherwise every member gets the new visibility,
	 * whether or not applyVisibility is set.
	 */
	public void setVisible(final boolean visible) {
		if (visible != this.visible) {
			this.visible = visible;

			for (final MapObject object : objects) {
				object.setVisible(visible);
			}
		}
	}

	/**
	 * With no routes nothing happens and the index is not recorded, so a later call with that
	 * index still recomputes. A new index updates every route; otherwise only routes whose state
	 * reports a pending update change. Secondary render-type routes take B, and all others take A.
	 */
	void setRouteZIndex(final int index) {
		if (routes != null && !routes.isEmpty()) {
			boolean flag = false;
			if (routeZIndexSource != index) {
				flag = true;
				routeZIndexSource = index;

				final int[] arr = ZIndexHelper.routeZIndices(index);
				routeZIndexA = arr[0];
				routeZIndexB = arr[1];
			}

			synchronized (routes) {
				for (final MapRoute route : routes) {
					final RouteState state = RouteState.of(route);
					if (flag || state.needsZIndexUpdate()) {
						if (route.getRenderType() == MapRoute.RenderType.SECONDARY) {
							state.setZIndex(routeZIndexB);
						} else {
							state.setZIndex(routeZIndexA);
						}
					}
				}
			}
		}
	}

	/**
	 * Orders ascending by z-index, for example 5 against 2 gives 3, so 2 sorts first. Equal
	 * z-indices yield 0, so the stable sort keeps their insertion order.
	 */
	private static class ZIndexComparator implements Comparator<MapObject>, Serializable {

		@Override
		public int compare(final MapObject first, final MapObject second) {
			return first.getZIndex() != second.getZIndex() ? first.getZIndex() - second.getZIndex() : second.getZIndex() - first.getZIndex();
		}
	}

}
