// Stand-in for HERE's Android SDK type com.here.android.mpa.common.GeoBoundingBox.
package com.here.android.mpa.common;

import java.util.List;

/**
 * A latitude/longitude rectangle given by its north-west and south-east corners.
 */
public class GeoBoundingBox {
    private final GeoCoordinate topLeft;
    private final GeoCoordinate bottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * The smallest box holding every coordinate, or null for an empty list.
     */
    public static GeoBoundingBox getBoundingBoxContainingGeoCoordinates(List<GeoCoordinate> points) {
        if (points == null || points.isEmpty()) return null;
        double n = -90, s = 90, w = 180, e = -180;
        for (GeoCoordinate c : points) {
            n = Math.max(n, c.getLatitude());
            s = Math.min(s, c.getLatitude());
            w = Math.min(w, c.getLongitude());
            e = Math.max(e, c.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(n, w), new GeoCoordinate(s, e));
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2, wrap(getWest() + getWidth() / 2));
    }

    /**
     * Longitude span in degrees; a box crossing the antimeridian (west > east) wraps.
     */
    public double getWidth() {
        double w = getEast() - getWest();
        return w < 0 ? w + 360 : w;
    }

    /**
     * Latitude span in degrees.
     */
    public double getHeight() {
        return topLeft.getLatitude() - bottomRight.getLatitude();
    }

    public boolean isEmpty() {
        return getWidth() == 0 && getHeight() == 0;
    }

    public boolean contains(GeoCoordinate c) {
        if (c.getLatitude() > topLeft.getLatitude() || c.getLatitude() < bottomRight.getLatitude()) return false;
        double dx = c.getLongitude() - getWest();
        if (dx < 0) dx += 360;
        return dx <= getWidth();
    }

    public boolean contains(GeoBoundingBox box) {
        return contains(box.getTopLeft()) && contains(box.getBottomRight());
    }

    public boolean intersects(GeoBoundingBox box) {
        if (box.bottomRight.getLatitude() > topLeft.getLatitude() || box.topLeft.getLatitude() < bottomRight.getLatitude()) {
            return false;
        }
        double dx = box.getWest() - getWest();
        if (dx < 0) dx += 360;
        double dx2 = getWest() - box.getWest();
        if (dx2 < 0) dx2 += 360;
        return dx <= getWidth() || dx2 <= box.getWidth();
    }

    private double getWest() {
        return topLeft.getLongitude();
    }

    private double getEast() {
        return bottomRight.getLongitude();
    }

    private static double wrap(double lon) {
        return lon > 180 ? lon - 360 : lon;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GeoBoundingBox)) return false;
        GeoBoundingBox b = (GeoBoundingBox) o;
        return topLeft.equals(b.topLeft) && bottomRight.equals(b.bottomRight);
    }

    @Override
    public int hashCode() {
        return topLeft.hashCode() * 31 + bottomRight.hashCode();
    }

    @Override
    public String toString() {
        return "[" + topLeft + " / " + bottomRight + "]";
    }
}
