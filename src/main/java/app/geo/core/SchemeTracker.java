package app.geo.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which map schemes were used and each change between them, oldest first.
 */
public class SchemeTracker {
    private final List<String> events = new ArrayList<>();

    public synchronized void recordChange(String oldScheme, String newScheme) {
        // A change is stored as one "old->new" string, in the same list as plain scheme names, so
        // order is kept across both kinds.
        events.add(oldScheme + "->" + newScheme);
    }

    public synchronized void recordScheme(String scheme) {
        events.add(scheme);
    }

    public synchronized List<String> getEvents() {
        // Returns a copy, so callers can iterate without holding the lock and cannot alter the
        // record.
        return new ArrayList<>(events);
    }
}
