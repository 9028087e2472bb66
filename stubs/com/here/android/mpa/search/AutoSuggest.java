// Stand-in for HERE's Android SDK type com.here.android.mpa.search.AutoSuggest.
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * One suggestion for a partly typed text: a place, a query to complete or a search to run.
 */
public class AutoSuggest {
    public enum Type {
        UNKNOWN, PLACE, QUERY, SEARCH
    }

    private final Type type;
    private final String title;
    private final String highlightedTitle;
    private final String url;
    private final String vicinity;
    private final GeoCoordinate position;

    public AutoSuggest(Type type, String title, String highlightedTitle, String url, String vicinity, GeoCoordinate position) {
        this.type = type;
        this.title = title;
        this.highlightedTitle = highlightedTitle;
        this.url = url;
        this.vicinity = vicinity;
        this.position = position;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getHighlightedTitle() {
        return highlightedTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getVicinity() {
        return vicinity;
    }

    public GeoCoordinate getPosition() {
        return position;
    }
}
