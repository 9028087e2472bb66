// Stand-in for HERE's Android SDK type com.here.android.mpa.search.DiscoveryResult.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * One item of a discovery page: a place (with position and distance) or a further search.
 */
public class DiscoveryResult {
    public enum ResultType {
        UNKNOWN, PLACE, DISCOVERY
    }

    private final ResultType resultType;
    private final String id;
    private final String title;
    private final String vicinity;
    private final String url;
    private final String iconUrl;
    private final GeoCoordinate position;
    private final double distance;
    private final double averageRating;
    private final Category category;

    public DiscoveryResult(ResultType resultType, String id, String title, String vicinity, String url, String iconUrl,
                           GeoCoordinate position, double distance, double averageRating, Category category) {
        this.resultType = resultType;
        this.id = id;
        this.title = title;
        this.vicinity = vicinity;
        this.url = url;
        this.iconUrl = iconUrl;
        this.position = position;
        this.distance = distance;
        this.averageRating = averageRating;
        this.category = category;
    }

    public ResultType getResultType() { return resultType; }
    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getVicinity() { return vicinity; }
    public String getUrl() { return url; }
    public String getIconUrl() { return iconUrl; }
    public GeoCoordinate getPosition() { return position; }
    public double getDistance() { return distance; }
    public double getAverageRating() { return averageRating; }
    public Category getCategory() { return category; }
}
