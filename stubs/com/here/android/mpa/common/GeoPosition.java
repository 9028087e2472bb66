// Stand-in for HERE's Android SDK type com.here.android.mpa.common.GeoPosition.
package com.here.android.mpa.common;

import java.util.Date;

/**
 * A position fix: coordinate, speed (m/s), heading (degrees), accuracies (m), time and source.
 */
public class GeoPosition {
    private final GeoCoordinate coordinate;
    private final double speed;
    private final double heading;
    private final float latitudeAccuracy;
    private final float longitudeAccuracy;
    private final float altitudeAccuracy;
    private final Date timestamp;
    private final String source;

    public GeoPosition(GeoCoordinate coordinate, double speed, double heading, float latitudeAccuracy,
                       float longitudeAccuracy, float altitudeAccuracy, Date timestamp, String source) {
        this.coordinate = coordinate;
        this.speed = speed;
        this.heading = heading;
        this.latitudeAccuracy = latitudeAccuracy;
        this.longitudeAccuracy = longitudeAccuracy;
        this.altitudeAccuracy = altitudeAccuracy;
        this.timestamp = timestamp == null ? null : new Date(timestamp.getTime());
        this.source = source;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public double getSpeed() {
        return speed;
    }

    public double getHeading() {
        return heading;
    }

    public float getLatitudeAccuracy() {
        return latitudeAccuracy;
    }

    public float getLongitudeAccuracy() {
        return longitudeAccuracy;
    }

    public float getAltitudeAccuracy() {
        return altitudeAccuracy;
    }

    public Date getTimestamp() {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }

    public String getSource() {
        return source;
    }
}
