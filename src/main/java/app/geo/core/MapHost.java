package app.geo.core;

import com.here.android.mpa.mapping.MapObject;

/**
 * Where map objects of a group are attached.
 */
public interface MapHost {
    /**
     * Both return whether the host accepted the change.
     */
    boolean addMapObject(MapObject object);

    boolean removeMapObject(MapObject object);
}
