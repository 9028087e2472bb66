/*
 * Holds one item of a discovery answer as Gson fills it, and turns it into a public
 * DiscoveryResult through the shared toResult, either as a place or as a discovery link. Every
 * string field missing from the JSON becomes an empty string in the result.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.DiscoveryResult;

import java.util.Arrays;
import java.util.Objects;

/**
 * One item of a discovery page as read from JSON. Its position in the page order is the distance
 * in metres from the search centre.
 */
public class RequestCardTicketTask {
    @SerializedName("id")
    String id;
    @SerializedName("title")
    String title;
    @SerializedName("vicinity")
    String vicinity;
    @SerializedName("href")
    String href;
    @SerializedName("type")
    String type;
    @SerializedName("icon")
    String icon;
    /**
     * Read from the JSON key "distance"; the coordinates come from the key "position".
     */
    @SerializedName("distance")
    double position;
    @SerializedName("position")
    double[] coordinates;
    @SerializedName("averageRating")
    double averageRating;
    @SerializedName("category")
    CategoryEntry category;

    public String getItemType() {
        return type;
    }

    private GeoCoordinate coordinate() {
        // Needs at least two numbers, read as latitude then longitude; extra numbers are ignored,
        // and fewer give a null coordinate.
        return coordinates != null && coordinates.length >= 2 ? new GeoCoordinate(coordinates[0], coordinates[1]) : null;
    }

    /**
     * A null item gives a null result, whichever kind is asked for.
     */
    private static DiscoveryResult toResult(RequestCardTicketTask item, DiscoveryResult.ResultType kind) {
        if (item == null) {
            return null;
        }
        return new DiscoveryResult(kind, StringUtils.orEmpty(item.id), StringUtils.orEmpty(item.title),
                StringUtils.orEmpty(item.vicinity), StringUtils.orEmpty(item.href), StringUtils.orEmpty(item.icon),
                item.coordinate(), item.position, item.averageRating, CategoryEntry.toCategory(item.category));
    }

    public static DiscoveryResult toPlaceResult(RequestCardTicketTask item) {
        return toResult(item, DiscoveryResult.ResultType.PLACE);
    }

    public static DiscoveryResult toDiscoveryResult(RequestCardTicketTask item) {
        return toResult(item, DiscoveryResult.ResultType.DISCOVERY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        RequestCardTicketTask t = (RequestCardTicketTask) o;
        // Double.compare treats two NaN values as equal and 0.0 and -0.0 as different, unlike ==.
        return Double.compare(position, t.position) == 0 && Double.compare(averageRating, t.averageRating) == 0 && Objects.equals(id, t.id)
                && Objects.equals(title, t.title) && Objects.equals(vicinity, t.vicinity) && Objects.equals(href, t.href)
                && Objects.equals(type, t.type) && Objects.equals(icon, t.icon) && Arrays.equals(coordinates, t.coordinates)
                && Objects.equals(category, t.category);
    }

    @Override
    public int hashCode() {
        // The coordinate array is hashed by content through Arrays.hashCode, to match
        // Arrays.equals in equals.
        return Objects.hash(id, title, vicinity, href, type, icon, position, averageRating, category) * 31 + Arrays.hashCode(coordinates);
    }
}
