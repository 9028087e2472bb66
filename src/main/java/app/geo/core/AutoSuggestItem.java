/*
 * Holds one autosuggest entry parsed from JSON, sorts it into an AutoSuggest type and builds the
 * SDK AutoSuggest object from it. getType picks the kind from resultType and falls back to the
 * type field. toPlace, toQuery and toSearch share one builder and differ only in the kind they
 * set. Equality and hashing cover every field, with the position array compared by content.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.AutoSuggest;

import java.util.Arrays;
import java.util.Objects;

/**
 * One autosuggest entry as read from JSON.
 */
class AutoSuggestItem {
    @SerializedName("title")
    String title;
    @SerializedName("highlightedTitle")
    String highlightedTitle;
    @SerializedName("vicinity")
    String vicinity;
    @SerializedName("href")
    String href;
    @SerializedName("type")
    String type;
    @SerializedName("resultType")
    String resultType;
    @SerializedName("id")
    String id;
    @SerializedName("position")
    double[] position;

    /**
     * "place" is a place, "query" a query to complete, "category", "chain" and "address" a
     * search to run; without a resultType a place item type still counts as a place.
     */
    AutoSuggest.Type getType() {
        // A null resultType becomes empty, so the switch cannot throw on it and falls to the
        // default branch.
        String kind = resultType == null ? "" : resultType;
        switch (kind) {
            case "place":
                return AutoSuggest.Type.PLACE;
            case "query":
                return AutoSuggest.Type.QUERY;
            case "category":
            case "chain":
            case "address":
                return AutoSuggest.Type.SEARCH;
            default:
                return "urn:nlp-types:place".equals(type) ? AutoSuggest.Type.PLACE : AutoSuggest.Type.UNKNOWN;
        }
    }

    private static AutoSuggest to(AutoSuggestItem item, AutoSuggest.Type kind) {
        // Only the first two numbers are used, as latitude then longitude. A missing or shorter
        // array gives a null coordinate; for example [52.5] yields null.
        GeoCoordinate at = item.position != null && item.position.length >= 2 ? new GeoCoordinate(item.position[0], item.position[1]) : null;
        // The text parts pass through StringUtils.orEmpty; id and type are not carried into the
        // result.
        return new AutoSuggest(kind, StringUtils.orEmpty(item.title), StringUtils.orEmpty(item.highlightedTitle),
                StringUtils.orEmpty(item.href), StringUtils.orEmpty(item.vicinity), at);
    }

    static AutoSuggest toPlace(AutoSuggestItem item) {
        return to(item, AutoSuggest.Type.PLACE);
    }

    static AutoSuggest toQuery(AutoSuggestItem item) {
        return to(item, AutoSuggest.Type.QUERY);
    }

    static AutoSuggest toSearch(AutoSuggestItem item) {
        return to(item, AutoSuggest.Type.SEARCH);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        AutoSuggestItem t = (AutoSuggestItem) o;
        return Objects.equals(title, t.title) && Objects.equals(highlightedTitle, t.highlightedTitle) && Objects.equals(vicinity, t.vicinity)
                && Objects.equals(href, t.href) && Objects.equals(type, t.type) && Objects.equals(resultType, t.resultType)
                && Objects.equals(id, t.id) && Arrays.equals(position, t.position);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode keeps the hash consistent with Arrays.equals in equals; Objects.hash
        // alone would hash the array by identity.
        return Objects.hash(title, highlightedTitle, vicinity, href, type, resultType, id) * 31 + Arrays.hashCode(position);
    }
}
