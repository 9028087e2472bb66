package app.geo.core;

/**
 * The tile size in pixels the display currently works with (its "orientation" value), shared with
 * code that sizes tiles without a display at hand.
 */
public final class TileCache {
    private static volatile int tileSize = 256;

    private TileCache() {
    }

    public static void setOrientation(int size) {
        // Zero and negative sizes are ignored, so the size stays positive; it starts at 256.
        if (size > 0) {
            tileSize = size;
        }
    }

    public static int getTileSize() {
        return tileSize;
    }
}
