package com.briroto.android.map;

import com.briroto.android.core.GCommon;

/**
 * GMapLayerCustom listener interface.
 */
public interface GMapLayerCustomListener extends GCommon
{
    /**
     * Called when an annotation has been selected on a custom layer.
     *
     * @param   layer       The layer on which the annotation was selected.
     * @param   annotation  The annotation that was selected.
     */
    public void layerAnnotationWasSelected(GMapLayerCustom layer, GMapAnnotation annotation);
}
