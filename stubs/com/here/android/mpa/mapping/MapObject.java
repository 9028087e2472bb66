// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapObject.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.ViewObject;

/**
 * Base of everything an app adds to a map: keeps type, z-index and visibility.
 */
public abstract class MapObject extends ViewObject {
    public enum Type {
        UNKNOWN, MARKER, POLYLINE, POLYGON, CIRCLE, ROUTE, CONTAINER, SCREEN_MARKER, LOCAL_MODEL, GEO_MODEL
    }

    private int zIndex;
    private boolean visible = true;

    public abstract Type getType();

    public int getZIndex() {
        return zIndex;
    }

    public MapObject setZIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public boolean isVisible() {
        return visible;
    }

    public MapObject setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }
}
