package app.geo.core;

/**
 * Scale limits (pixels per world width) for a tile size: the world at zoom 2 and at zoom 20.
 */
public final class ProximityProvider {
    private ProximityProvider() {
    }

    public static int getMinimum(int tileSize) {
        // tileSize × 4: 256 gives 1024.
        return tileSize << 2;
    }

    public static int getMaximum(int tileSize) {
        // tileSize × 2^20: 256 gives 268435456. A tileSize of 2048 or more overflows int.
        return tileSize << 20;
    }
}
