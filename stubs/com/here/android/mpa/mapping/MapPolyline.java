// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapPolyline.
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoPolyline;

/**
 * A line drawn along a GeoPolyline with a colour (ARGB) and a width in pixels.
 */
public class MapPolyline extends MapObject {
    private GeoPolyline polyline;
    private int lineColor = 0xFF0000FF;
    private int lineWidth = 1;

    public MapPolyline() {
        this(new GeoPolyline());
    }

    public MapPolyline(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    @Override
    public Type getType() {
        return Type.POLYLINE;
    }

    public GeoPolyline getPolyline() {
        return polyline;
    }

    public MapPolyline setLineColor(int color) {
        this.lineColor = color;
        return this;
    }

    /**
     * Widths below 1 or above 100 pixels are refused.
     */
    public MapPolyline setLineWidth(int width) {
        if (width < 1 || width > 100) {
            throw new IllegalArgumentException("Line width must be between 1 and 100");
        }
        this.lineWidth = width;
        return this;
    }
}
