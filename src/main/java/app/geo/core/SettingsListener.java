/*
 * Marker type for objects registered through Settings2.addListener; it declares no methods.
 */
package app.geo.core;

public interface SettingsListener {
}
