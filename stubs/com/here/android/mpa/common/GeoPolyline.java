// Stand-in for HERE's Android SDK type com.here.android.mpa.common.GeoPolyline.
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of coordinates forming a line.
 */
public class GeoPolyline {
    private final List<GeoCoordinate> points = new ArrayList<>();

    public GeoPolyline() {
    }

    public GeoPolyline(List<GeoCoordinate> points) {
        this.points.addAll(points);
    }

    public int getNumberOfPoints() {
        return points.size();
    }

    public GeoCoordinate getPoint(int index) {
        return points.get(index);
    }

    public void add(GeoCoordinate point) {
        points.add(point);
    }

    public List<GeoCoordinate> getAllPoints() {
        return new ArrayList<>(points);
    }

    public GeoBoundingBox getBoundingBox() {
        return GeoBoundingBox.getBoundingBoxContainingGeoCoordinates(points);
    }
}
