// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapContainer.
package com.here.android.mpa.mapping;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of map objects shown and hidden together; containers cannot be nested.
 */
public class MapContainer extends MapObject {
    private final List<MapObject> objects = new ArrayList<>();

    public MapContainer() {
    }

    @Override
    public Type getType() {
        return Type.CONTAINER;
    }

    public synchronized boolean addMapObject(MapObject object) {
        if (object == null || object instanceof MapContainer || objects.contains(object)) {
            return false;
        }
        return objects.add(object);
    }

    public synchronized boolean removeMapObject(MapObject object) {
        return objects.remove(object);
    }

    public synchronized boolean removeAllMapObjects() {
        objects.clear();
        return true;
    }

    public synchronized List<MapObject> getAllMapObjects() {
        return new ArrayList<>(objects);
    }

    @Override
    public MapObject setVisible(boolean visible) {
        for (MapObject object : getAllMapObjects()) {
            object.setVisible(visible);
        }
        return super.setVisible(visible);
    }
}
