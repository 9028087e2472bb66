/*
 * Turns raw touch events on a map view into map gestures: a one-finger drag pans with an optional
 * kinetic flick, two fingers pan and pinch-zoom together, and taps, double taps, long presses and
 * two-finger taps go to registered listeners. onTouch is the single entry point. Single-pointer
 * events also feed an Android GestureDetector whose TapTimerListener delays single taps so that a
 * double tap can cancel them. Events the map view does not consume are routed by action to the
 * down, move and up handlers, which share pointer positions, the base controller's pan and kinetic
 * state, and flags such as twoFingerActive and pinchActive that carry a gesture from one event to
 * the next. Most dispatches ask listeners in registration order and stop at the first that returns
 * true; when none does, a double tap zooms in one level and a two-finger tap zooms out one level.
 */
package app.geo.core;

import android.graphics.PointF;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds on BaseGestureController for the pan and kinetic state (panActive, touchPoint,
 * lastEventTime) and implements the view touch listener that receives every event.
 */
public class GestureHandler extends BaseGestureController implements View.OnTouchListener, MapGesture {
    /**
     * Delay in ms before a single tap is delivered, which gives GestureDetector time to report a
     * double tap that cancels it; static, so every instance shares it.
     */
    private static int tapTimeoutMs = 800;
    /**
     * Largest distance in px either finger may move from where it went down for a two-finger touch
     * to still count as a two-finger tap.
     */
    private double pinchSlop = 5.0d;
    /**
     * Second pointer's position at the previous two-finger event; together with prevX/prevY it
     * gives the previous finger distance and midpoint.
     */
    private double prevSecondX;
    private double prevSecondY;
    /**
     * First pointer's position at the previous processed event; drags and two-finger pans compute
     * their deltas against it.
     */
    private double prevX;
    private double prevY;
    private TapTimerListener tapListener;
    /**
     * Registration order decides which listener is asked first; the copy-on-write list lets
     * listeners be added or removed while a dispatch is iterating.
     */
    List<MapGesture.OnGestureListener> listeners = new CopyOnWriteArrayList();
    private boolean panningEnabled = true;
    private boolean kineticFlickEnabled = true;
    private boolean pinchEnabled = true;
    private boolean singleTapEnabled = true;
    private boolean doubleTapEnabled = true;
    private boolean longPressEnabled = true;
    private boolean twoFingerTapEnabled = true;
    private boolean twoFingerPanningEnabled = true;
    /**
     * When set, pinch zoom anchors at the view center and two-finger motion does not pan the map.
     */
    private boolean fixedMapCenter = false;
    private MapDisplay map = null;
    private MotionEvent downEvent = null;
    private float downRawX = 0.0f;
    private float downRawY = 0.0f;
    /**
     * First pointer's position at ACTION_DOWN; a drag pans only once the finger is more than 10 px
     * from it on either axis.
     */
    private int downX = 0;
    private int downY = 0;
    private int lastX = 0;
    private int lastY = 0;
    private double pointerX = 0.0d;
    private double pointerY = 0.0d;
    private double pointer2X = 0.0d;
    private double pointer2Y = 0.0d;
    private GestureDetector gestureDetector = null;
    /**
     * Set once a long press has been delivered; it blocks the kinetic flick on release and makes
     * the release send onLongPressRelease.
     */
    private boolean longPressActive = false;
    /**
     * True while more than one pointer is down during a move, which suppresses long press; the
     * final ACTION_UP clears it.
     */
    private boolean multiTouched = false;
    /**
     * Both finger positions captured when the second finger went down; null while no two-finger
     * tap candidate is open.
     */
    private Pair<TouchPoint, TouchPoint> pinchPoints = null;
    /**
     * True while the current two-finger touch can still end as a two-finger tap; cleared once a
     * finger leaves pinchSlop or pinchWindowMs runs out.
     */
    private boolean pinchActive = false;
    /**
     * Maximum ms since lastEventTime for a two-finger touch to stay a tap candidate.
     */
    private long pinchWindowMs = 1000;
    /**
     * True while two pointers drive the gesture; single-finger drag is suppressed meanwhile and
     * ACTION_DOWN skips handleTouchDown.
     */
    private boolean twoFingerActive = false;
    /**
     * Set by a double-tap zoom so the ACTION_UP that ends it does not start a kinetic flick; reset
     * on every single touch up.
     */
    private boolean doubleTapped = false;

    /**
     * Receives the gestures that GestureDetector finds in the single-pointer events onTouch feeds
     * it. Each single tap gets its own Timer, which stays in pendingTaps until it fires or is
     * cancelled by a double tap, a two-finger tap or the end of a two-finger pan.
     */
    private class TapTimerListener extends GestureDetector.SimpleOnGestureListener {
        private List<Timer> pendingTaps = new CopyOnWriteArrayList();

        @Override
        public void onLongPress(MotionEvent e) {
            // Skipped while a second finger is down, so a two-finger hold is not reported as a
            // long press.
            if (GestureHandler.this.longPressEnabled && !GestureHandler.this.multiTouched) {
                PointF p = new PointF(e.getX(), e.getY());
                GestureHandler.this.dispatchLongPress(p);
                // Set even when no listener consumed the press, so the release is still dispatched
                // and no flick starts.
                GestureHandler.this.longPressActive = true;
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (GestureHandler.this.doubleTapEnabled) {
                // Cancels the single tap scheduled for the first tap of this double tap, so only
                // the double tap is reported.
                for (Timer timer : this.pendingTaps) {
                    timer.cancel();
                }
                this.pendingTaps.clear();
                PointF screenPoint = new PointF(event.getX(), event.getY());
                // If no listener consumes the double tap, the map zooms in one level around the
                // tapped point.
                if (!GestureHandler.this.dispatchDoubleTap(screenPoint)) {
                    GestureHandler.this.zoomInAt(event);
                }
            }
            // The event is consumed even when double tap is disabled.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (GestureHandler.this.singleTapEnabled) {
                // Delay the tap so that a following double tap can cancel it.
                Timer timer = new Timer();
                // Each Timer runs on its own thread; TapTask cancels that timer after it fires.
                timer.schedule(new TapTask(new PointF(event.getX(), event.getY()), timer), GestureHandler.tapTimeoutMs);
                this.pendingTaps.add(timer);
            }
            return true;
        }

        public void cancelPendingTaps() {
            for (Timer timer : this.pendingTaps) {
                timer.cancel();
            }
            this.pendingTaps.clear();
        }

        /**
         * Runs on the Timer thread after tapTimeoutMs and moves the actual dispatch onto the UI
         * thread.
         */
        private class TapTask extends TimerTask {
            private final PointF point;
            private final Timer timer;

            public TapTask(PointF point, Timer timer) {
                // Copies the coordinates, so later changes to the passed PointF cannot alter the
                // tap that gets delivered.
                this.point = new PointF(point.x, point.y);
                this.timer = timer;
            }

            @Override
            public void run() {
                UiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!GestureHandler.this.dispatchTap(TapTask.this.point)) {
                            Logger2.debug("GestureListener", "no handler to tap event");
                        }
                    }
                });
                // Removes and cancels its own Timer, so the list holds only taps still waiting and
                // the timer thread ends.
                TapTimerListener.this.pendingTaps.remove(this.timer);
                this.timer.cancel();
            }
        }
    }

    public GestureHandler(MapDisplay map) {
        this.map = map;
        // Starts at -1, -1 with pointer id -1; handleTouchDown overwrites it with the first real
        // touch.
        this.touchPoint = new TouchPoint(-1.0f, -1.0f, -1);
        this.tapListener = new TapTimerListener();
        // The detector is built on the map view's context and reports taps, double taps and long
        // presses to tapListener.
        this.gestureDetector = new GestureDetector(this.map.getContext(), this.tapListener);
        new BezierPath(new PointF(0.0f, 0.0f), new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f), new PointF(1.0f, 1.0f));
    }

    /**
     * Asks listeners in order until one returns true; false means no listener handled the tap and
     * the caller zooms out instead.
     */
    private boolean dispatchTwoFingerTap(PointF screenPt) {
        boolean dispatchResult = false;
        for (MapGesture.OnGestureListener listener : this.listeners) {
            dispatchResult = listener.onTwoFingerTapEvent(screenPt);
            if (dispatchResult) {
                break;
            }
        }
        return dispatchResult;
    }

    private boolean dispatchTap(PointF screenPt) {
        boolean dispatchResult = false;
        // Objects inside the view rectangle around the tap and objects exactly at the point are
        // merged into one list without duplicates.
        List<ViewObject> candidates = this.map.getObjectsIn(this.map.pointToViewRect(screenPt));
        List<ViewObject> dblCandidates = this.map.getObjectsAt(screenPt);
        if (candidates != null) {
            if (dblCandidates != null && dblCandidates.size() > 0) {
                for (ViewObject vo : dblCandidates) {
                    if (!candidates.contains(vo)) {
                        candidates.add(vo);
                    }
                }
            }
            // Object selection is offered first; an empty candidate list skips straight to
            // onTapEvent.
            if (candidates.size() > 0) {
                Iterator<MapGesture.OnGestureListener> it = this.listeners.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    MapGesture.OnGestureListener listener = it.next();
                    dispatchResult = listener.onMapObjectsSelected(candidates);
                    if (dispatchResult) {
                        break;
                    }
                }
            }
        }
        // onTapEvent is tried only when no listener took the selected objects; for example, a tap
        // with both hit lists empty goes directly to the plain tap callbacks.
        if (!dispatchResult) {
            Iterator<MapGesture.OnGestureListener> it2 = this.listeners.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                MapGesture.OnGestureListener listener2 = it2.next();
                dispatchResult = listener2.onTapEvent(screenPt);
                if (dispatchResult) {
                    break;
                }
            }
        }
        return dispatchResult;
    }

    private boolean dispatchDoubleTap(PointF screenPt) {
        boolean dispatchResult = false;
        for (MapGesture.OnGestureListener listener : this.listeners) {
            dispatchResult = listener.onDoubleTapEvent(screenPt);
            if (dispatchResult) {
                break;
            }
        }
        return dispatchResult;
    }

    private boolean dispatchLongPress(PointF screenPt) {
        boolean dispatchResult = false;
        for (MapGesture.OnGestureListener listener : this.listeners) {
            dispatchResult = listener.onLongPressEvent(screenPt);
            if (dispatchResult) {
                break;
            }
        }
        return dispatchResult;
    }

    /**
     * Every listener is notified; no return value stops the loop.
     */
    private void dispatchLongPressRelease() {
        for (MapGesture.OnGestureListener listener : this.listeners) {
            listener.onLongPressRelease();
        }
    }

    /**
     * The first listener that returns true consumes the pinch, and handleTwoFingerPan then leaves
     * the map unchanged.
     */
    private boolean dispatchPinchZoom(float delta, PointF screenPt) {
        boolean dispatchResult = false;
        for (MapGesture.OnGestureListener listener : this.listeners) {
            dispatchResult = listener.onPinchZoomEvent(delta, screenPt);
            if (dispatchResult) {
                break;
            }
        }
        return dispatchResult;
    }

    /**
     * Opens a two-finger tap candidate by saving both finger positions; does nothing while a
     * candidate is already open.
     */
    private void startPinch(MotionEvent event) {
        if (this.twoFingerTapEnabled && this.pinchPoints == null) {
            this.pinchActive = true;
            this.pinchPoints = new Pair<>(new TouchPoint(event.getX(0), event.getY(0), 0), new TouchPoint(event.getX(1), event.getY(1), 1));
        }
    }

    /**
     * Compares each finger with its saved start. With pinchSlop 5, a finger that drifts 6 px ends
     * the candidate, and so does any event more than 1000 ms after lastEventTime.
     */
    private void validatePinch(MotionEvent event) {
        if (this.pinchActive && this.pinchPoints != null) {
            TouchPoint secondPinchQ = new TouchPoint(event.getX(0), event.getY(0), 0);
            TouchPoint secondPinchPt = new TouchPoint(event.getX(1), event.getY(1), 0);
            double dS1 = this.pinchPoints.first.distanceTo(secondPinchQ);
            double dS2 = this.pinchPoints.second.distanceTo(secondPinchPt);
            if (System.currentTimeMillis() - this.lastEventTime > this.pinchWindowMs || dS1 > this.pinchSlop || dS2 > this.pinchSlop) {
                this.pinchPoints = null;
                this.pinchActive = false;
            }
        }
    }

    /**
     * The double-tap flag is set first, so the release does not flick even when the camera is
     * invalid and no zoom happens.
     */
    private void zoomInAt(MotionEvent event) {
        this.doubleTapped = true;
        MapCamera camera = this.map.getCamera();
        if (camera == null || !camera.isValid()) {
            return;
        }
        double oldZoom = this.map.getZoomLevel();
        if (oldZoom < this.map.getMaxZoom()) {
            // The new level is one higher but kept within 2 to 20, so the ratio is 2 except near
            // the top; from 19.5 it is clamped to 20 and the ratio is 2^0.5, about 1.41.
            double newZoom = GeoMath.clampDouble(oldZoom + 1.0d, 2.0d, 20.0d);
            double zoom10 = Math.pow(2.0d, newZoom);
            double zoom20 = Math.pow(2.0d, oldZoom);
            double zoomRatio = zoom10 / zoom20;
            GeoCoordinate tappedGeoPt = camera.pixelToGeo(event.getX(), event.getY());
            double mx = GeoMath.toTileX(tappedGeoPt);
            double my = GeoMath.toTileY(tappedGeoPt);
            double cx = this.map.getCenterX();
            double cy = this.map.getCenterY();
            // Pulls the center toward the tapped point by the zoom ratio so that point stays under
            // the finger: a tap at tile x 100 with center 110 and ratio 2 gives a new center of
            // 105, half the map distance at twice the scale, which is the same screen offset.
            double kineticVit = mx + ((cx - mx) / zoomRatio);
            double kineticVit2 = my + ((cy - my) / zoomRatio);
            this.map.animateTo(kineticVit, kineticVit2, newZoom, Map.Animation.LINEAR, true);
        }
    }

    /**
     * Zooms out one level around the current center; the level is not clamped and the event is not
     * used.
     */
    private void zoomOut(MotionEvent event) {
        GeoCoordinate center = this.map.getCenter2();
        double zoom = this.map.getZoomLevel() - 1.0d;
        this.map.animateTo(GeoMath.toTileX(center), GeoMath.toTileY(center), zoom, Map.Animation.LINEAR, true);
    }

    /**
     * Pans with the first pointer and feeds the kinetic velocity estimate used for a later flick.
     */
    private void handleDrag(MotionEvent event) {
        if (this.panningEnabled && event != null) {
            this.pointerX = event.getX(0);
            this.pointerY = event.getY(0);
            this.lastX = (int) this.pointerX;
            this.lastY = (int) this.pointerY;
            // Motion within 10 px of the down position on both axes is ignored, so a tap does not
            // shift the map.
            if (Math.abs(this.lastX - this.downX) > 10 || Math.abs(this.lastY - this.downY) > 10) {
                double zoomFactor = this.map.getScale();
                // Dividing the pixel delta by the map scale gives map units, and the center moves
                // against the finger so content follows it; 30 px to the right at scale 2 moves
                // center x by -15.
                double mx = this.map.getCenterX() - ((this.pointerX - this.prevX) / zoomFactor);
                double my = this.map.getCenterY() - ((this.pointerY - this.prevY) / zoomFactor);
                this.map.animateTo(mx, my, this.map.getZoomLevel(), Map.Animation.NONE, true);
                this.map.setVisible(true);
            }
            // prev is advanced on every call, including inside the 10 px zone, so each pan step
            // covers only the motion since the previous event.
            this.prevX = this.pointerX;
            this.prevY = this.pointerY;
            if (this.downEvent == null) {
                this.downEvent = event;
            }
            long msSinceEventTime = System.currentTimeMillis() - this.lastEventTime;
            // Velocity in px per ms since the last recorded event, measured from touchPoint before
            // it is updated below.
            float v = (this.lastX - this.touchPoint.toPointF().x) / ((float) msSinceEventTime);
            float v2 = (this.lastY - this.touchPoint.toPointF().y) / ((float) msSinceEventTime);
            updateKineticVelocity(v, v2);
            this.touchPoint.update(event.getX(), event.getY(), event.getPointerId(0));
            this.lastEventTime = System.currentTimeMillis();
        }
    }

    /**
     * Cancels single taps still pending from earlier single-pointer events before reporting the
     * two-finger tap, then clears the pinch state so the next touch starts fresh.
     */
    private boolean handleTwoFingerTapUp(MotionEvent event) {
        this.tapListener.cancelPendingTaps();
        handleTwoFingerTap(event);
        stopKinetic();
        this.pinchPoints = null;
        this.pinchActive = false;
        return true;
    }

    private void dispatchPanStart() {
        Runnable panStart = new Runnable() {
            @Override
            public void run() {
                Iterator<MapGesture.OnGestureListener> it = GestureHandler.this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onPanStart();
                }
            }
        };
        // Called off the UI thread, the listeners run at once; on the UI thread they are posted
        // and run after the current touch handling returns.
        if (!ThreadUtils.isUiThread()) {
            panStart.run();
        } else {
            UiThread.post(panStart);
        }
    }

    private void dispatchPanEnd() {
        Runnable panEnd = new Runnable() {
            @Override
            public void run() {
                Iterator<MapGesture.OnGestureListener> it = GestureHandler.this.listeners.iterator();
                while (it.hasNext()) {
                    it.next().onPanEnd();
                }
            }
        };
        // Uses the same thread rule as dispatchPanStart.
        if (!ThreadUtils.isUiThread()) {
            panEnd.run();
        } else {
            UiThread.post(panEnd);
        }
    }

    private void handleTouchDown(MotionEvent event) {
        // Stops any running flick before a new pan begins.
        resetKinetic();
        // A repeated ACTION_DOWN while a pan is active neither restarts it nor sends another
        // onPanStart.
        if (!this.panActive) {
            this.panActive = true;
            dispatchPanStart();
            this.touchPoint.update(event.getX(), event.getY(), event.getPointerId(0));
            this.lastEventTime = System.currentTimeMillis();
            this.downRawX = event.getRawX();
            this.downRawY = event.getRawY();
            this.lastX = (int) this.downRawX;
            this.lastY = (int) this.downRawY;
            event.getEventTime();
            // obtain makes a copy, so the stored event stays valid after the framework recycles
            // the original.
            this.downEvent = MotionEvent.obtain(event);
            this.map.setVisible(false);
            // Re-applies the current center and zoom with no animation while the map is hidden.
            this.map.animateTo(GeoMath.toTileX(this.map.getCenter2()), GeoMath.toTileY(this.map.getCenter2()), this.map.getZoomLevel(), Map.Animation.NONE, true);
        }
    }

    private boolean handleSingleTouchUp(MotionEvent event) {
        if (this.panActive) {
            this.panActive = false;
            // A flick follows only a plain drag release: not after a double-tap zoom or a long
            // press, and not when flicks are disabled.
            if (this.kineticFlickEnabled && !this.doubleTapped && !this.longPressActive) {
                startKinetic();
            }
            if (!this.panActive) {
                dispatchPanEnd();
            }
        }
        // The long press release is reported even when no pan was active.
        if (this.longPressActive) {
            dispatchLongPressRelease();
            this.longPressActive = false;
        }
        this.doubleTapped = false;
        return true;
    }

    private boolean handleTwoFingerEnd(MotionEvent event) {
        this.tapListener.cancelPendingTaps();
        stopKinetic();
        return true;
    }

    /**
     * Only one branch runs, checked in this order: an open two-finger tap, then the end of a
     * two-finger pan, then a one-pointer release; whichever runs triggers a redraw.
     */
    private void handleTouchUp(MotionEvent event) {
        int pIdx = event.getPointerCount();
        boolean twoFingerEnd = false;
        // For example, two fingers placed and lifted without moving more than 5 px within the
        // window keep pinchActive, so the touch becomes a two-finger tap even when two-finger
        // panning is on.
        if (this.twoFingerTapEnabled && this.pinchActive) {
            twoFingerEnd = handleTwoFingerTapUp(event);
        } else if (this.twoFingerPanningEnabled && this.twoFingerActive) {
            twoFingerEnd = handleTwoFingerEnd(event);
        } else if (pIdx == 1) {
            twoFingerEnd = handleSingleTouchUp(event);
        }
        if (twoFingerEnd) {
            this.map.redraw();
        }
    }

    private void handleTwoFingerTap(MotionEvent event) {
        if (!this.twoFingerTapEnabled) {
            return;
        }
        if (!dispatchTwoFingerTap(new PointF(event.getX(), event.getY()))) {
            zoomOut(event);
        }
    }

    /**
     * Handles zoom and pan in one step. delta is the current finger distance divided by the
     * previous one (1 with pinch zoom off). For example, fingers 100 px apart that move to 150 px
     * apart give delta 1.5, and the zoom rises by 0.5.
     */
    private void handleTwoFingerPan(MotionEvent event) {
        if (this.twoFingerPanningEnabled || this.pinchEnabled) {
            this.pointerX = event.getX(0);
            this.pointerY = event.getY(0);
            this.pointer2X = event.getX(1);
            this.pointer2Y = event.getY(1);
            double midX = (this.pointerX + this.pointer2X) / 2.0d;
            double midY = (this.pointerY + this.pointer2Y) / 2.0d;
            double dX = this.pointerX - this.pointer2X;
            double dY = this.pointerY - this.pointer2Y;
            double dist = Math.sqrt(Math.pow(dX, 2.0d) + Math.pow(dY, 2.0d));
            double dX2 = this.prevX - this.prevSecondX;
            double dY2 = this.prevY - this.prevSecondY;
            // The previous distance comes from prevX/prevY and prevSecondX/prevSecondY, which
            // onTouch seeds when the second finger arrives.
            double delta = this.pinchEnabled ? dist / Math.sqrt(Math.pow(dX2, 2.0d) + Math.pow(dY2, 2.0d)) : 1.0d;
            double oldZoom = this.map.getZoomLevel();
            double newZoom = this.pinchEnabled ? oldZoom + (delta - 1.0d) : oldZoom;
            // The listener gets old over new zoom, about 0.952 for delta 1.5 at level 10. If it
            // consumes the pinch, the method returns before the prev positions are updated, so the
            // next event measures against the same baseline.
            if (this.pinchEnabled && dispatchPinchZoom((float) (oldZoom / newZoom), new PointF((float) midX, (float) midY))) {
                return;
            }
            this.lastX = (int) this.pointerX;
            this.lastY = (int) this.pointerY;
            MapCamera camera = this.map.getCamera();
            double panMx = this.map.getCenterX();
            double panMy = this.map.getCenterY();
            // The new center is the geo point at the screen center shifted back by the midpoint's
            // motion: a midpoint that moves 20 px right picks the point 20 px left of center, so
            // content follows the fingers.
            if (this.twoFingerPanningEnabled && !this.fixedMapCenter) {
                double prevMidX = (this.prevX + this.prevSecondX) / 2.0d;
                double prevMidY = (this.prevY + this.prevSecondY) / 2.0d;
                double screenMx = this.map.getViewWidth() / 2.0d;
                double screenMy = this.map.getViewHeight() / 2.0d;
                GeoCoordinate newCenter = camera.pixelToGeo((float) ((screenMx + prevMidX) - midX), (float) ((screenMy + prevMidY) - midY));
                panMx = GeoMath.toTileX(newCenter);
                panMy = GeoMath.toTileY(newCenter);
            }
            GeoCoordinate tappedGeoPt = camera.pixelToGeo((float) midX, (float) midY);
            double mX = GeoMath.toTileX(tappedGeoPt);
            double mY = GeoMath.toTileY(tappedGeoPt);
            // Applies the same anchoring as zoomInAt with delta as the ratio, so the midpoint
            // keeps its map location; with fixedMapCenter the map zooms about the view center
            // instead.
            double kineticVit = this.fixedMapCenter ? panMx : mX + ((panMx - mX) / delta);
            double kineticVit2 = this.fixedMapCenter ? panMy : mY + ((panMy - mY) / delta);
            PointF centerPoint = this.map.getCenterPoint();
            float w = this.fixedMapCenter ? (float) (this.map.getViewWidth() / 2.0d) : (float) midX;
            float h = this.fixedMapCenter ? (float) (this.map.getViewHeight() / 2.0d) : (float) midY;
            // Zoom around the gesture point, then restore the original screen center.
            this.map.setScreenCenter(new PointF(w, h));
            this.map.animateTo(kineticVit, kineticVit2, newZoom, Map.Animation.NONE, true);
            this.map.setScreenCenter(centerPoint);
            // Saved only after a move has been applied; they are the baseline for the next delta.
            this.prevX = this.pointerX;
            this.prevY = this.pointerY;
            this.prevSecondX = this.pointer2X;
            this.prevSecondY = this.pointer2Y;
            this.map.setVisible(true);
        }
    }

    /**
     * Two pointers always take the two-finger path. One pointer drags only after two-finger mode
     * has been left, which onTouch does by clearing twoFingerActive when a finger lifts.
     */
    private void handleMove(MotionEvent event) {
        int pIdx = event.getPointerCount();
        if (pIdx == 2) {
            if (this.twoFingerTapEnabled) {
                validatePinch(event);
            }
            handleTwoFingerPan(event);
            this.twoFingerActive = true;
        } else if (pIdx == 1 && !this.twoFingerActive) {
            handleDrag(event);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int pIdx = event.getPointerCount();
        // GestureDetector sees only single-pointer events, so multi-finger motion cannot produce
        // taps or long presses through it.
        if (event.getPointerCount() == 1) {
            this.gestureDetector.onTouchEvent(event);
        }
        float[] screenCoords = {event.getX(), event.getY()};
        PointF screenPoint2 = new PointF(screenCoords[0], screenCoords[1]);
        this.map.screenToGeo(screenPoint2);
        event.setLocation(screenCoords[0], screenCoords[1]);
        // The map view gets the event first; when it returns true the down, up and move handlers
        // are skipped, though some pointer positions and flags below are still updated.
        boolean viewHandled = this.map.onTouchEvent(event);
        // The cases are MotionEvent action codes: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down
        // and 6 pointer up.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case 0:
                if (pIdx == 1) {
                    this.prevX = event.getX(0);
                    this.prevY = event.getY(0);
                } else if (pIdx > 1) {
                    this.prevX = event.getX(0);
                    this.prevY = event.getY(0);
                    this.prevSecondX = event.getX(1);
                    this.prevSecondY = event.getY(1);
                }
                this.map.setVisible(false);
                if (!viewHandled && !this.twoFingerActive) {
                    handleTouchDown(event);
                }
                // Saved for the 10 px drag threshold in handleDrag.
                this.downX = (int) event.getX(0);
                this.downY = (int) event.getY(0);
                break;
            case 1:
                if (pIdx == 1) {
                    // The final up clears multiTouched, so the next gesture can long press again.
                    this.multiTouched = false;
                }
                if (!viewHandled) {
                    handleTouchUp(event);
                }
                // Cleared only after handleTouchUp, which still needs it to choose the two-finger
                // ending.
                this.twoFingerActive = false;
                break;
            case 2:
                if (pIdx > 1) {
                    this.multiTouched = true;
                }
                if (!viewHandled) {
                    // Entering two-finger mode seeds both previous positions, so the first pinch
                    // or pan step starts from the current finger layout and not from older values.
                    if (!this.twoFingerActive && pIdx > 1) {
                        this.prevX = event.getX(0);
                        this.prevY = event.getY(0);
                        this.prevSecondX = event.getX(1);
                        this.prevSecondY = event.getY(1);
                        this.twoFingerActive = true;
                    }
                    // Back to one finger: the remaining finger becomes the drag baseline and any
                    // flick stops, so the drag goes on without a jump.
                    if (this.twoFingerActive && pIdx == 1) {
                        this.prevX = event.getX(0);
                        this.prevY = event.getY(0);
                        stopKinetic();
                        this.touchPoint.update(event.getX(), event.getY(), event.getPointerId(0));
                        this.lastEventTime = System.currentTimeMillis();
                        this.twoFingerActive = false;
                    }
                    this.map.setVisible(true);
                    handleMove(event);
                    break;
                }
                break;
            case 3:
                // Only stopKinetic runs, which reports a pan end if a pan was active.
                stopKinetic();
                break;
            case 5:
                // Pointer index of the finger that went down.
                int touchIdx = (event.getAction() & 65280) >> 8;
                // Only the second finger starts a two-finger gesture; the current and previous
                // positions of both pointers are seeded and a two-finger tap candidate opens.
                if (touchIdx == 1) {
                    this.prevX = event.getX(0);
                    this.prevY = event.getY(0);
                    this.pointerX = event.getX(0);
                    this.pointerY = event.getY(0);
                    this.prevSecondX = event.getX(1);
                    this.prevSecondY = event.getY(1);
                    this.pointer2X = event.getX(1);
                    this.pointer2Y = event.getY(1);
                    startPinch(event);
                    break;
                }
                break;
            case 6:
                int liftedIdx = (event.getAction() & 65280) >> 8;
                // Lifting either of the first two fingers pauses map rendering.
                if (liftedIdx == 0 || liftedIdx == 1) {
                    this.map.pauseRendering();
                    break;
                }
                break;
        }
        // Every event is consumed, whether or not the map view or a handler used it.
        return true;
    }

    @Override
    public void addOnGestureListener(MapGesture.OnGestureListener listener) {
        // Null and duplicate listeners are ignored, so each listener is asked at most once per
        // dispatch.
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    @Override
    public boolean isKineticEnabled() {
        return this.kineticFlickEnabled;
    }

    @Override
    protected void panByPoints(TouchPoint t1, TouchPoint t2) {
        this.map.panBy(t1.toPointF(), t2.toPointF());
    }

    @Override
    public void cancelKineticPanning() {
        stopKinetic();
    }

    /**
     * Reads panActive before the base method runs and reports the pan end to listeners afterwards
     * if a pan was active; synchronized, so concurrent stop calls on this handler run one at a
     * time.
     */
    @Override
    protected synchronized void stopKinetic() {
        boolean wasActive = this.panActive;
        super.stopKinetic();
        if (wasActive) {
            dispatchPanEnd();
        }
    }

    @Override
    public boolean isDoubleTapEnabled() {
        return this.doubleTapEnabled;
    }

    @Override
    public boolean isFixedMapCenterOnMapRotateZoom() {
        return this.fixedMapCenter;
    }

    @Override
    public boolean isKineticFlickEnabled() {
        return this.kineticFlickEnabled;
    }

    @Override
    public boolean isLongPressEnabled() {
        return this.longPressEnabled;
    }

    @Override
    public boolean isPanningEnabled() {
        return this.panningEnabled;
    }

    @Override
    public boolean isPinchEnabled() {
        return this.pinchEnabled;
    }

    /**
     * Rotation, tilt and auto snap are fixed off, and their setters throw
     * UnsupportedOperationException.
     */
    @Override
    public boolean isAutoSnapToNorthEnabled() {
        return false;
    }

    @Override
    public boolean isRotateEnabled() {
        return false;
    }

    @Override
    public boolean isSingleTapEnabled() {
        return this.singleTapEnabled;
    }

    @Override
    public boolean isTiltEnabled() {
        return false;
    }

    @Override
    public boolean isTwoFingerPanningEnabled() {
        return this.twoFingerPanningEnabled;
    }

    @Override
    public boolean isTwoFingerTapEnabled() {
        return this.twoFingerTapEnabled;
    }

    @Override
    public void removeOnGestureListener(MapGesture.OnGestureListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public MapGesture setAllGesturesEnabled(boolean enabled) {
        // Chains the eight supported setters and leaves out rotation, tilt and auto snap, whose
        // setters throw.
        return setDoubleTapEnabled(enabled).setKineticFlickEnabled(enabled).setLongPressEnabled(enabled).setPanningEnabled(enabled).setPinchEnabled(enabled).setSingleTapEnabled(enabled).setTwoFingerPanningEnabled(enabled).setTwoFingerTapEnabled(enabled);
    }

    @Override
    public MapGesture setAutoSnapToNorthEnabled(boolean enabled) {
        throw new UnsupportedOperationException("AutoSnapToNorth is not supported in this SDK");
    }

    @Override
    public MapGesture setDoubleTapEnabled(boolean enabled) {
        this.doubleTapEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setFixedMapCenterOnMapRotateZoom(boolean enabled) {
        this.fixedMapCenter = enabled;
        return this;
    }

    @Override
    public MapGesture setKineticFlickEnabled(boolean enabled) {
        this.kineticFlickEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setLongPressEnabled(boolean enabled) {
        this.longPressEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setPanningEnabled(boolean enabled) {
        this.panningEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setPinchEnabled(boolean enabled) {
        this.pinchEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setRotateEnabled(boolean enabled) {
        throw new UnsupportedOperationException("Rotation is not supported in this SDK");
    }

    @Override
    public MapGesture setSingleTapEnabled(boolean enabled) {
        this.singleTapEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setTiltEnabled(boolean enabled) {
        throw new UnsupportedOperationException("Tilt is not supported in this SDK");
    }

    @Override
    public MapGesture setTwoFingerPanningEnabled(boolean enabled) {
        this.twoFingerPanningEnabled = enabled;
        return this;
    }

    @Override
    public MapGesture setTwoFingerTapEnabled(boolean enabled) {
        this.twoFingerTapEnabled = enabled;
        return this;
    }
}
