/*
 * Wraps a replaceable GeoPolyline that may be null; the bounding box is read from the current
 * polyline on each call and is null while there is none.
 */
package app.geo.core;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoPolyline;

/**
 * Holds a polyline's geometry.
 */
public class PolylineBase {
    private GeoPolyline polyline;

    public PolylineBase(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    public GeoPolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(GeoPolyline polyline) {
        this.polyline = polyline;
    }

    public GeoBoundingBox getBoundingBox() {
        return polyline == null ? null : polyline.getBoundingBox();
    }
}
