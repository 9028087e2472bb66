package app.geo.core;

import android.graphics.PointF;

/**
 * A cubic Bezier curve through four control points, used as an easing curve.
 */
public class BezierPath {
    private final PointF p0, p1, p2, p3;

    public BezierPath(PointF p0, PointF p1, PointF p2, PointF p3) {
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    /**
     * t is not clamped. Values outside 0..1 extrapolate the curve.
     */
    public PointF pointAt(float t) {
        float u = 1 - t;
        // Cubic Bernstein weights. They sum to 1, so t=0 gives p0 and t=1 gives p3.
        float a = u * u * u, b = 3 * u * u * t, c = 3 * u * t * t, d = t * t * t;
        return new PointF(a * p0.x + b * p1.x + c * p2.x + d * p3.x, a * p0.y + b * p1.y + c * p2.y + d * p3.y);
    }
}
