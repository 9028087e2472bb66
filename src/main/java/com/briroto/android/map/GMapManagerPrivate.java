package com.briroto.android.map;

import com.briroto.android.api.GBriroto;

/**
 * The map manager as seen by the map control.
 */
public interface GMapManagerPrivate extends GMapManager
{
    void removeMapLayer(GMapLayer layer);

    GMapAnnotation createAnnotation(int type);

    GMapPath createPath(int type);

    /**
     * Map type codes: 1 normal, 2 satellite, 3 hybrid, 4 terrain.
     */
    int getMapType();

    void setMapType(int mapType);

    boolean isMapTypeSupported(int mapType);

    void setMapStyle(int style);

    boolean isLayerTypeSupported(int type);

    boolean isLayerTypeEnabled(int type);

    void setLayerTypeEnabled(int type, boolean enable);

    boolean isFeatureSupported(int feature);

    boolean isFeatureEnabled(int feature);

    void zoomIn();

    void zoomOut();

    /**
     * Attaches the manager to the Briroto instance and the provider.
     */
    void start(GBriroto briroto, GMapProvider provider);

    /**
     * Stops and drops every layer and detaches from the provider.
     */
    void stop();

    /**
     * The map control registers here to receive logo settings and alternate-view requests.
     */
    void setMapManagerViewListener(GMapManagerViewListener listener);

    /**
     * The map view changed size; the camera is refitted.
     */
    void mapSizeChanged();
}
