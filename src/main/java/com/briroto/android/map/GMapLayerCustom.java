package com.briroto.android.map;

/**
 * GMapLayerCustom represents a custom map layer, which can control creation/removal of
 * annotations and paths.
 */
public interface GMapLayerCustom extends GMapLayer
{
    /**
     * Sets the map layer custom listener.
     *
     * @param   listener    custom layer listener to set
     */
    public void setMapLayerCustomListener(GMapLayerCustomListener listener);

    /**
     * Create a custom annotation with the specified type.
     *
     * @param   type    annotation type to set
     *
     * @return  new map annotation matching the requested annotation type
     */
    public GMapAnnotation createAnnotation(int type);

    /**
     * Remove a custom annotation from the layer.
     *
     * @param   annotation  annotation to remove
     */
    public void removeAnnotation(GMapAnnotation annotation);

    /**
     * Add a custom annotation to the layer.
     *
     * @param   annotation  annotation to add
     */
    public void addAnnotation(GMapAnnotation annotation);

    /**
     * Create a custom path with the specified type.
     *
     * @param   type    path type to set
     *
     * @return  map path object that matches the type specified
     */
    public GMapPath createPath(int type);

    /**
     * Remove a custom path from the layer.
     *
     * @param   path    reference to path to be removed
     */
    public void removePath(GMapPath path);

    /**
     * Add a custom path to the layer.
     *
     * @param   path    reference to path to be added
     */
    public void addPath(GMapPath path);
}
