/*
 * Each call builds a new, independent SchemeTracker; nothing is cached or shared.
 */
package app.geo.core;

public final class SchemeTrackerFactory {
    private SchemeTrackerFactory() {
    }

    public static SchemeTracker create() {
        return new SchemeTracker();
    }
}
