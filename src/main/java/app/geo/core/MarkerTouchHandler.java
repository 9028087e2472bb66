/*
 * Turns touch events on a map into drag notifications for markers kept in a shared static list.
 * hitTestMarker starts a drag by finding a listed marker under the touch point, storing it as
 * selectedMarker and notifying drag start. onTouchEvent then turns move events into drag
 * notifications and up or cancel events into a drag end, after which the selection is cleared.
 * Listeners are kept in a list without duplicates.
 */
package app.geo.core;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MarkerTouchHandler {
    private static final String TAG = "w0";

    /**
     * Shared by every handler; only markers in this list can be picked up for dragging.
     */
    public static final CopyOnWriteArrayList<MapMarker> markers =
            new CopyOnWriteArrayList<MapMarker>();

    private MapDisplay mapView;

    private MapMarker selectedMarker;
    private List<MarkerDragListener> listeners = new ArrayList<MarkerDragListener>();

    private void endDrag(MotionEvent motionEvent) {
        notifyDragEnd(new PointF(motionEvent.getX(), motionEvent.getY()));
        // Cleared after notifying, so listeners still receive the dragged marker with the drag-end
        // event.
        selectedMarker = null;
    }

    private void moveDrag(MotionEvent motionEvent) {
        notifyDragging(new PointF(motionEvent.getX(), motionEvent.getY()));
    }

    private void notifyDragEnd(PointF offset) {
        for (MarkerDragListener listener : listeners) {
            listener.onMarkerDragEnd(selectedMarker, offset);
        }
    }

    private void notifyDragStart(PointF offset) {
        for (MarkerDragListener listener : listeners) {
            listener.onMarkerDragStart(selectedMarker, offset);
        }
    }

    private void notifyDragging(PointF offset) {
        for (MarkerDragListener listener : listeners) {
            listener.onMarkerDrag(selectedMarker, offset);
        }
    }

    private boolean handleCancel(MotionEvent motionEvent) {
        return handleUp(motionEvent);
    }

    private boolean handleMove(MotionEvent motionEvent) {
        // Moves are forwarded whether or not a marker is selected; with nothing selected,
        // listeners get a null marker.
        moveDrag(motionEvent);
        return true;
    }

    private boolean handleUp(MotionEvent motionEvent) {
        endDrag(motionEvent);
        return true;
    }

    public boolean hitTestMarker(PointF clickPoint) {
        if (mapView != null) {
            // Checks each object the map view finds in the rectangle it derives from the point;
            // the first user-object marker that equals one in markers wins. Returns false when
            // there is no map view or no match.
            for (ViewObject obj : mapView.getObjectsIn(mapView.pointToViewRect(clickPoint))) {
                if (obj.getBaseType() == ViewObject.Type.USER_OBJECT) {
                    MapObject mapObj = (MapObject) obj;
                    if (mapObj instanceof MapMarker) {
                        for (MapMarker marker : markers) {
                            if (marker.equals(mapObj)) {
                                selectedMarker = marker;
                                notifyDragStart(clickPoint);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    void setMapView(MapDisplay view) {
        this.mapView = view;
    }

    public void removeListener(MarkerDragListener listener) {
        synchronized (listeners) {
            this.listeners.remove(listener);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        // Events with more than two pointers are not handled. Down and other actions are only
        // logged, so a drag must be started through hitTestMarker.
        if (event.getPointerCount() <= 2) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handled = handleMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                handled = handleUp(event);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                handled = handleCancel(event);
            } else {
                Logger2.debug(TAG, "Unhandled event");
            }
        }

        return handled;
    }

    public void addListener(MarkerDragListener listener) {
        synchronized (listeners) {
            // Adding a listener that is already present does nothing.
            if (!listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void clearSelection() {
        selectedMarker = null;
    }


}
