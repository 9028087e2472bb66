/*
 * A mutable pointer sample that one instance can hold across touch events and measure against
 * another.
 */
package app.geo.core;

import android.graphics.PointF;

/**
 * A pointer position with its pointer id.
 */
public class TouchPoint {
    private float x;
    private float y;
    private int id;

    public TouchPoint(float x, float y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    /**
     * Overwrites all three fields so the same object can follow successive events.
     */
    public void update(float x, float y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    public PointF toPointF() {
        return new PointF(x, y);
    }

    public int getId() {
        return id;
    }

    /**
     * Euclidean distance that ignores the ids: (0,0) to (3,4) gives 5.
     */
    public double distanceTo(TouchPoint other) {
        double dx = x - other.x, dy = y - other.y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
