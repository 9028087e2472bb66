package app.geo.core;

/**
 * Pan state and the kinetic flick shared by gesture handlers. After a pan the map keeps moving
 * with the last finger velocity (pixels per millisecond), slowing down each frame until it stops;
 * the pan counts as active until then.
 */
public abstract class BaseGestureController {
    /** Delay between flick steps in milliseconds. */
    private static final long FRAME_MILLIS = 16;
    /** Share of the velocity kept from one step to the next. */
    private static final float FRICTION = 0.9f;
    /** Below this speed (px/ms) a flick neither starts nor continues. */
    private static final float MIN_VELOCITY = 0.05f;
    /** A finger resting longer than this before lifting starts no flick. */
    private static final long MAX_REST_MILLIS = 100;

    protected TouchPoint touchPoint;
    protected long lastEventTime;
    protected boolean panActive;
    private float velocityX;
    private float velocityY;
    private boolean kineticRunning;
    private final Runnable kineticStep = new Runnable() {
        @Override
        public void run() {
            stepKinetic();
        }
    };

    protected abstract void panByPoints(TouchPoint from, TouchPoint to);

    public abstract boolean isKineticEnabled();

    /**
     * Records the latest finger velocity; non-finite values (a zero time step) are ignored.
     */
    protected void updateKineticVelocity(float vx, float vy) {
        if (!Float.isNaN(vx) && !Float.isInfinite(vx) && !Float.isNaN(vy) && !Float.isInfinite(vy)) {
            velocityX = vx;
            velocityY = vy;
        }
    }

    /**
     * Starts the flick when enabled and fast enough; the pan stays active while it runs.
     */
    protected synchronized void startKinetic() {
        // A pause longer than MAX_REST_MILLIS since the last event means the finger stopped before
        // lifting.
        boolean rested = System.currentTimeMillis() - lastEventTime > MAX_REST_MILLIS;
        if (!isKineticEnabled() || rested || speed() < MIN_VELOCITY) {
            velocityX = velocityY = 0;
            return;
        }
        panActive = true;
        kineticRunning = true;
        // Drops any pending step, so a restart never runs two step chains at once.
        UiThread.cancel(kineticStep);
        UiThread.postDelayed(kineticStep, FRAME_MILLIS);
    }

    private void stepKinetic() {
        TouchPoint from;
        TouchPoint to;
        synchronized (this) {
            if (!kineticRunning) {
                return;
            }
            // Once the speed drops below the minimum, this step's move is not applied. stopKinetic
            // below ends the pan instead.
            if (speed() < MIN_VELOCITY) {
                kineticRunning = false;
            }
            // A copy taken under the lock, so the pan below works on stable values.
            from = new TouchPoint(touchPoint.toPointF().x, touchPoint.toPointF().y, touchPoint.getId());
            // Distance per step is velocity times frame time: 0.5 px/ms moves 8 px per 16 ms step.
            to = new TouchPoint(from.toPointF().x + velocityX * FRAME_MILLIS, from.toPointF().y + velocityY * FRAME_MILLIS, from.getId());
            // With friction 0.9, a flick starting at 0.5 px/ms falls below 0.05 px/ms after 22
            // steps.
            velocityX *= FRICTION;
            velocityY *= FRICTION;
        }
        if (!kineticRunning) {
            stopKinetic();
            return;
        }
        // Runs outside the lock, so the map pan does not execute while holding it.
        panByPoints(from, to);
        UiThread.postDelayed(kineticStep, FRAME_MILLIS);
    }

    private float speed() {
        return (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
    }

    /**
     * Ends the flick and the pan.
     */
    protected synchronized void stopKinetic() {
        resetKinetic();
        panActive = false;
    }

    /**
     * Ends the flick but keeps the pan going, as when a finger lands on a moving map.
     */
    protected synchronized void resetKinetic() {
        kineticRunning = false;
        velocityX = velocityY = 0;
        UiThread.cancel(kineticStep);
    }

    public boolean isActive() {
        return panActive || kineticRunning;
    }

    public void reset() {
        stopKinetic();
        lastEventTime = 0;
    }
}
