/*
 * Callbacks for the start, each move and the end of dragging a map marker, each given the point.
 */
package app.geo.core;

import android.graphics.PointF;

import com.here.android.mpa.mapping.MapMarker;

public interface MarkerDragListener {
    void onMarkerDragStart(MapMarker marker, PointF point);
    void onMarkerDrag(MapMarker marker, PointF point);
    void onMarkerDragEnd(MapMarker marker, PointF point);
}
