package app.geo.core;

public final class ZIndexHelper {
    private ZIndexHelper() {
    }

    /**
     * Z-indices for {primary, secondary} routes from a base index: primary routes sit one level
     * above secondary ones.
     */
    public static int[] routeZIndices(int base) {
        // Negative bases clamp to 0, so {1, 0} is the lowest pair.
        int b = Math.max(0, base);
        return new int[] {b + 1, b};
    }
}
