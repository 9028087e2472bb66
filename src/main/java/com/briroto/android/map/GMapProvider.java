package com.briroto.android.map;

import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;
import com.briroto.android.core.GLatLng;
import com.briroto.android.core.GPrimitive;

/**
 * A map backend that draws annotations and paths and moves the camera.
 * Map types: 1 normal, 2 satellite, 3 hybrid, 4 terrain. Layer types: 1 traffic.
 * Features: 1 zoom controls, 2 gestures. Styles: 0 standard, 1 night.
 */
public interface GMapProvider extends GCommon
{
    /**
     * Creates an annotation of the given type (0 plain, 1 image, 2 user, 3 destination); it is
     * drawn once passed to addAnnotation.
     */
    GMapAnnotation createAnnotation(int type);

    void addAnnotation(GMapAnnotation annotation);

    void removeAnnotation(GMapAnnotation annotation);

    /**
     * Creates a path of the given type (1 trail segment, 2 route); it is drawn once passed to
     * addPath.
     */
    GMapPath createPath(int type);

    void addPath(GMapPath path);

    void removePath(GMapPath path);

    /**
     * Moves the camera so the region is visible.
     */
    void setCameraBounds(GMapRegion region);

    /**
     * Centres the camera without given spans; the overload below also fits a latitude and
     * longitude span.
     */
    void setCameraCenter(GLatLng center);

    /**
     * Centres the camera and fits the given latitude and longitude spans (degrees).
     */
    void setCameraCenter(GLatLng center, double latSpan, double lngSpan);

    /**
     * Returns the box currently on screen, given by its south-west and north-east corners.
     */
    GMapRegion getVisibleMapRegion();

    void zoomIn();

    void zoomOut();

    /**
     * Accepts codes 1 to 4 from the interface comment; isMapTypeSupported reports which of them
     * this backend offers.
     */
    void setMapType(int mapType);

    int getMapType();

    boolean isMapTypeSupported(int mapType);

    void setMapStyle(int style);

    boolean isLayerTypeSupported(int layerType);

    boolean isLayerTypeEnabled(int layerType);

    /**
     * Layer type 1 is traffic; isLayerTypeSupported reports whether this backend has it.
     */
    void setLayerTypeEnabled(int layerType, boolean enabled);

    boolean isFeatureSupported(int feature);

    boolean isFeatureEnabled(int feature);

    /**
     * Feature codes match GMapManager.setFeatureEnabled: 1 zoom controls, 2 gestures.
     */
    void setFeatureEnabled(int feature, boolean enabled);

    /**
     * Sets the map padding from a primitive with the MapConstants.PADDING_* keys.
     */
    void setPadding(GPrimitive padding);

    /**
     * Logo corner that keeps clear of the provider's own controls (1 bottom right, 2 bottom
     * left, 3 top right, 4 top left).
     */
    int getPreferredLogoPosition();

    /**
     * Returns a built-in drawable by identifier (see MapConstants.DRAWABLE_*).
     */
    GDrawable getStockDrawable(String identifier);

    /**
     * Returns a copy of the drawable tinted with the colour ("#RRGGBB").
     */
    GDrawable recolorDrawable(GDrawable drawable, String color);

    /**
     * The listener receives annotation selections, taps, long presses and region changes for this
     * map.
     */
    void setMapProviderListener(GMapProviderListener listener);
}
