// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapRoute.
package com.here.android.mpa.mapping;

/**
 * A route shown on the map; secondary routes are drawn beneath the primary one.
 */
public class MapRoute extends MapObject {
    public enum RenderType {
        PRIMARY, SECONDARY, USER_DEFINED
    }

    private RenderType renderType = RenderType.PRIMARY;

    public MapRoute() {
    }

    @Override
    public Type getType() {
        return Type.ROUTE;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public MapRoute setRenderType(RenderType renderType) {
        this.renderType = renderType;
        return this;
    }
}
