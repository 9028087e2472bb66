package app.geo.core;

import com.here.android.mpa.mapping.MapObject;

import java.util.List;

/**
 * Supplies the objects drawn over the tiles each frame.
 */
public interface MapObjectSource {
    /**
     * Called for each frame; the list is drawn in its order.
     */
    List<MapObject> getObjects();

    void setRouteZIndex(int zoomLevel);
}
