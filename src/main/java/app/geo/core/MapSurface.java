/*
 * Marker type with no methods, which MapDisplay implements.
 */
package app.geo.core;

public interface MapSurface {
}
