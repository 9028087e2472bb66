package app.geo.core;

/**
 * Scale (pixels per world width) used when a fit has nothing to measure, such as a single point.
 */
public final class ZoomMath {
    /** Zoom a single point is shown at. */
    static final int POINT_ZOOM = 16;

    private ZoomMath() {
    }

    /**
     * The scale at POINT_ZOOM for the given tile size in pixels.
     */
    public static double scaleForZoom(int tileSize) {
        // Example: 256-pixel tiles give 256 × 2^16 = 16777216 pixels per world width.
        return tileSize * Math.pow(2, POINT_ZOOM);
    }
}
