package app.geo.core;

/**
 * Version of this SDK layer, reported through ClientInfo.
 */
public final class BuildVersion {
    private static final String VERSION = "1.0.0";

    private BuildVersion() {
    }

    /**
     * Returns the constant above, which does not change at runtime.
     */
    public static String getVersion() {
        return VERSION;
    }
}
