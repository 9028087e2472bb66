/*
 * Null-safe string helper; TileLoader calls it before URL-encoding settings values.
 */
package app.geo.core;

public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Null becomes "".
     */
    public static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
