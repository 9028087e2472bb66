// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapView.
package com.here.android.mpa.mapping;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A view showing a Map. Draws nothing; it keeps the map sized to the view and turns single-finger
 * touches into taps, long presses and pans for the gesture listeners.
 */
public class MapView extends ViewGroup {
    private Map map;
    private final Gestures gestures = new Gestures();
    private GestureDetector detector;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
        if (map != null) {
            map.setSize(getWidth(), getHeight());
        }
    }

    public MapGesture getMapGesture() {
        return gestures;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null) {
            map.setSize(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(getContext(), gestures);
        }
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            gestures.endTouch();
        }
        return handled || action == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    /**
     * Switches plus listener list. Taps offer the markers under the finger first, then the tap
     * itself; a scroll pans the map by the finger movement.
     */
    private class Gestures extends GestureDetector.SimpleOnGestureListener implements MapGesture {
        private final CopyOnWriteArrayList<OnGestureListener> listeners = new CopyOnWriteArrayList<>();
        private boolean panning = true, pinch = true, singleTap = true, doubleTap = true, longPress = true;
        private boolean twoFingerTap = true, twoFingerPanning = true, kinetic = true, fixedCenter;
        private boolean panActive, longPressActive;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!singleTap) {
                return false;
            }
            PointF p = new PointF(e.getX(), e.getY());
            List<ViewObject> hits = objectsAt(p);
            if (!hits.isEmpty()) {
                for (OnGestureListener l : listeners) {
                    if (l.onMapObjectsSelected(hits)) {
                        return true;
                    }
                }
            }
            for (OnGestureListener l : listeners) {
                if (l.onTapEvent(p)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!doubleTap) {
                return false;
            }
            PointF p = new PointF(e.getX(), e.getY());
            for (OnGestureListener l : listeners) {
                if (l.onDoubleTapEvent(p)) {
                    return true;
                }
            }
            if (map != null) {
                map.setZoomLevel(map.getZoomLevel() + 1);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!longPress) {
                return;
            }
            longPressActive = true;
            PointF p = new PointF(e.getX(), e.getY());
            for (OnGestureListener l : listeners) {
                if (l.onLongPressEvent(p)) {
                    return;
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (!panning || map == null) {
                return false;
            }
            if (!panActive) {
                panActive = true;
                for (OnGestureListener l : listeners) {
                    l.onPanStart();
                }
            }
            PointF tc = map.getTransformCenter();
            map.setCenter(map.pixelToGeo(new PointF(tc.x + dx, tc.y + dy)), Map.Animation.NONE);
            return true;
        }

        void endTouch() {
            if (panActive) {
                panActive = false;
                for (OnGestureListener l : listeners) {
                    l.onPanEnd();
                }
            }
            if (longPressActive) {
                longPressActive = false;
                for (OnGestureListener l : listeners) {
                    l.onLongPressRelease();
                }
            }
        }

        /**
         * Visible markers whose icon rectangle (placed by the anchor) contains the point.
         */
        private List<ViewObject> objectsAt(PointF p) {
            List<ViewObject> hits = new ArrayList<>();
            if (map == null) {
                return hits;
            }
            for (MapObject object : map.getMapObjects()) {
                if (object instanceof MapMarker && object.isVisible()) {
                    MapMarker marker = (MapMarker) object;
                    if (marker.getCoordinate() == null) {
                        continue;
                    }
                    PointF at = map.projectToPixel(marker.getCoordinate());
                    PointF anchor = marker.getAnchorPoint();
                    float w = marker.getIcon() == null ? 0 : marker.getIcon().getWidth();
                    float h = marker.getIcon() == null ? 0 : marker.getIcon().getHeight();
                    float left = at.x - anchor.x, top = at.y - anchor.y;
                    if (p.x >= left && p.x <= left + Math.max(w, 1) && p.y >= top && p.y <= top + Math.max(h, 1)) {
                        hits.add(marker);
                    }
                }
            }
            return hits;
        }

        @Override
        public void addOnGestureListener(OnGestureListener listener) {
            if (listener != null) {
                listeners.addIfAbsent(listener);
            }
        }

        @Override
        public void removeOnGestureListener(OnGestureListener listener) {
            listeners.remove(listener);
        }

        /**
         * This body is empty because the stub simulates no kinetic flick, so there is nothing to
         * stop. In the HERE SDK, this call halts an ongoing kinetic pan.
         */
        @Override
        public void cancelKineticPanning() {
        }

        @Override
        public boolean isDoubleTapEnabled() {
            return doubleTap;
        }

        @Override
        public boolean isFixedMapCenterOnMapRotateZoom() {
            return fixedCenter;
        }

        @Override
        public boolean isKineticFlickEnabled() {
            return kinetic;
        }

        @Override
        public boolean isLongPressEnabled() {
            return longPress;
        }

        @Override
        public boolean isPanningEnabled() {
            return panning;
        }

        /**
         * The pinch switch is only stored. This stub recognises no pinch, so onPinchZoomEvent and
         * onPinchLocked are never called, unlike in the HERE SDK.
         */
        @Override
        public boolean isPinchEnabled() {
            return pinch;
        }

        /**
         * This always returns false, and setAutoSnapToNorthEnabled ignores its argument. The HERE
         * SDK stores and reports this switch.
         */
        @Override
        public boolean isAutoSnapToNorthEnabled() {
            return false;
        }

        /**
         * This always returns false, and setRotateEnabled ignores its argument. No rotation is
         * recognised, so onRotateEvent and onRotateLocked never fire, unlike the HERE SDK's
         * switchable rotate gesture.
         */
        @Override
        public boolean isRotateEnabled() {
            return false;
        }

        @Override
        public boolean isSingleTapEnabled() {
            return singleTap;
        }

        /**
         * This always returns false, and setTiltEnabled ignores its argument. No tilt is
         * recognised, so onTiltEvent never fires, unlike in the HERE SDK.
         */
        @Override
        public boolean isTiltEnabled() {
            return false;
        }

        @Override
        public boolean isTwoFingerPanningEnabled() {
            return twoFingerPanning;
        }

        /**
         * The two-finger tap switch is only stored. Only single-finger touches are detected here,
         * so onTwoFingerTapEvent is never called, unlike in the HERE SDK.
         */
        @Override
        public boolean isTwoFingerTapEnabled() {
            return twoFingerTap;
        }

        @Override
        public MapGesture setAllGesturesEnabled(boolean enabled) {
            panning = pinch = singleTap = doubleTap = longPress = twoFingerTap = twoFingerPanning = kinetic = enabled;
            return this;
        }

        @Override
        public MapGesture setAutoSnapToNorthEnabled(boolean enabled) {
            return this;
        }

        @Override
        public MapGesture setDoubleTapEnabled(boolean enabled) {
            doubleTap = enabled;
            return this;
        }

        @Override
        public MapGesture setFixedMapCenterOnMapRotateZoom(boolean enabled) {
            fixedCenter = enabled;
            return this;
        }

        @Override
        public MapGesture setKineticFlickEnabled(boolean enabled) {
            kinetic = enabled;
            return this;
        }

        @Override
        public MapGesture setLongPressEnabled(boolean enabled) {
            longPress = enabled;
            return this;
        }

        @Override
        public MapGesture setPanningEnabled(boolean enabled) {
            panning = enabled;
            return this;
        }

        @Override
        public MapGesture setPinchEnabled(boolean enabled) {
            pinch = enabled;
            return this;
        }

        @Override
        public MapGesture setRotateEnabled(boolean enabled) {
            return this;
        }

        @Override
        public MapGesture setSingleTapEnabled(boolean enabled) {
            singleTap = enabled;
            return this;
        }

        @Override
        public MapGesture setTiltEnabled(boolean enabled) {
            return this;
        }

        @Override
        public MapGesture setTwoFingerPanningEnabled(boolean enabled) {
            twoFingerPanning = enabled;
            return this;
        }

        @Override
        public MapGesture setTwoFingerTapEnabled(boolean enabled) {
            twoFingerTap = enabled;
            return this;
        }
    }
}
