package app.geo.core;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPolygon;

import java.util.ArrayList;
import java.util.List;

public final class GeoConverter {
    private GeoConverter() {
    }

    /**
     * A null polygon gives an empty list.
     */
    public static List<GeoCoordinate> toCoordinates(GeoPolygon polygon) {
        List<GeoCoordinate> list = new ArrayList<>();
        if (polygon != null) {
            for (int i = 0; i < polygon.getNumberOfPoints(); i++) {
                list.add(polygon.getPoint(i));
            }
        }
        return list;
    }

    /**
     * The outline as a closed ring: the first point is repeated at the end when it is not there.
     */
    public static List<GeoCoordinate> toShape(List<GeoCoordinate> points) {
        // Works on a copy, so the caller's list is unchanged. An empty list stays empty.
        List<GeoCoordinate> ring = new ArrayList<>(points);
        // Closure is tested with GeoCoordinate.equals, not by distance.
        if (!ring.isEmpty() && !ring.get(0).equals(ring.get(ring.size() - 1))) {
            ring.add(ring.get(0));
        }
        return ring;
    }
}
