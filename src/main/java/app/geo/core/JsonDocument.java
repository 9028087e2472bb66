/*
 * Holds one geocoding result from the parsed answer and copies its relevance, match level, match
 * quality map and converted location into a GeocodeMatch.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One geocoding result: relevance, match level and quality, and the location found.
 */
class JsonDocument {
    @SerializedName("Relevance")
    float relevance;
    @SerializedName("MatchLevel")
    String matchLevel;
    @SerializedName("MatchQuality")
    Map<String, Float> matchQuality;
    @SerializedName("Location")
    JsonItem location;

    JsonDocument() {
    }

    GeocodeMatch toMatch() {
        GeocodeMatch match = new GeocodeMatch();
        match.setRelevance(relevance);
        match.setMatchLevel(matchLevel);
        match.setMatchQuality(matchQuality);
        // A result without a Location gives a match with a null location, which GeocodeTask skips.
        match.setLocation(location == null ? null : location.toLocation());
        return match;
    }
}
