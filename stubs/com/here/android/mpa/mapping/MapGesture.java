// Stand-in for HERE's Android SDK type com.here.android.mpa.mapping.MapGesture.
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.ViewObject;

import java.util.List;

/**
 * Gesture switches of a map view and the listener that receives recognised gestures. Listeners
 * return true from the event methods to consume an event.
 */
public interface MapGesture {
    interface OnGestureListener {
        void onPanStart();

        void onPanEnd();

        void onMultiFingerManipulationStart();

        void onMultiFingerManipulationEnd();

        boolean onMapObjectsSelected(List<ViewObject> objects);

        boolean onTapEvent(PointF point);

        boolean onDoubleTapEvent(PointF point);

        void onPinchLocked();

        boolean onPinchZoomEvent(float scaleFactor, PointF point);

        void onRotateLocked();

        boolean onRotateEvent(float angle);

        boolean onTiltEvent(float angle);

        boolean onLongPressEvent(PointF point);

        void onLongPressRelease();

        boolean onTwoFingerTapEvent(PointF point);
    }

    void addOnGestureListener(OnGestureListener listener);

    void removeOnGestureListener(OnGestureListener listener);

    void cancelKineticPanning();

    boolean isDoubleTapEnabled();

    boolean isFixedMapCenterOnMapRotateZoom();

    boolean isKineticFlickEnabled();

    boolean isLongPressEnabled();

    boolean isPanningEnabled();

    boolean isPinchEnabled();

    boolean isAutoSnapToNorthEnabled();

    boolean isRotateEnabled();

    boolean isSingleTapEnabled();

    boolean isTiltEnabled();

    boolean isTwoFingerPanningEnabled();

    boolean isTwoFingerTapEnabled();

    MapGesture setAllGesturesEnabled(boolean enabled);

    MapGesture setAutoSnapToNorthEnabled(boolean enabled);

    MapGesture setDoubleTapEnabled(boolean enabled);

    MapGesture setFixedMapCenterOnMapRotateZoom(boolean enabled);

    MapGesture setKineticFlickEnabled(boolean enabled);

    MapGesture setLongPressEnabled(boolean enabled);

    MapGesture setPanningEnabled(boolean enabled);

    MapGesture setPinchEnabled(boolean enabled);

    MapGesture setRotateEnabled(boolean enabled);

    MapGesture setSingleTapEnabled(boolean enabled);

    MapGesture setTiltEnabled(boolean enabled);

    MapGesture setTwoFingerPanningEnabled(boolean enabled);

    MapGesture setTwoFingerTapEnabled(boolean enabled);
}
