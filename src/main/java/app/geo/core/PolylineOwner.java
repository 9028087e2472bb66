package app.geo.core;

/**
 * Owner of polylines, such as a route drawn from them.
 */
public interface PolylineOwner {
}
