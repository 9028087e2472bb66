/*
 * Holds the fields of one media item of any kind in a single shape, since Gson fills whichever
 * fields the JSON has, and builds the matching public object when asked. Each kind reads only some
 * fields: description for editorials, id and src for images, average and count for ratings, and
 * title, description and rating for reviews.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.EditorialMedia;
import com.here.android.mpa.search.ImageMedia;
import com.here.android.mpa.search.Media;
import com.here.android.mpa.search.RatingMedia;
import com.here.android.mpa.search.ReviewMedia;

import java.util.Objects;

/**
 * A media item of any kind as read from JSON (editorial text, image, rating or review), turned into
 * the public media object of its kind.
 */
class MediaHolder<T extends Media> extends MediaBase<T> {
    @SerializedName("id")
    String id;
    @SerializedName("src")
    String src;
    @SerializedName("title")
    String title;
    @SerializedName("description")
    String description;
    @SerializedName("rating")
    double rating;
    @SerializedName("average")
    double average;
    @SerializedName("count")
    int count;

    MediaHolder() {
    }

    MediaHolder(Media.Type type) {
        super(type);
    }

    /**
     * The public object for this item; its own kind wins over the page's.
     */
    @SuppressWarnings("unchecked")
    T toMedia(Media.Type pageType) {
        // An item read from JSON has no kind of its own, because the field is transient, so the
        // page's kind is normally the one used; an item built with a kind keeps it.
        Media.Type kind = type != null ? type : pageType;
        String attr = StringUtils.orEmpty(attribution);
        if (kind == null) {
            return null;
        }
        // The cast to T is unchecked, so the caller must pair a page of T with the matching kind;
        // for a page set to IMAGE, each item becomes an ImageMedia, with null strings turned into
        // empty ones.
        switch (kind) {
            case EDITORIAL:
                return (T) new EditorialMedia(LinkEntry.toSupplierLink(supplier), LinkEntry.toDiscoveryLink(via), attr,
                        StringUtils.orEmpty(description), StringUtils.orEmpty(language));
            case IMAGE:
                return (T) new ImageMedia(LinkEntry.toSupplierLink(supplier), LinkEntry.toDiscoveryLink(via), attr,
                        StringUtils.orEmpty(id), StringUtils.orEmpty(src));
            case RATING:
                return (T) new RatingMedia(LinkEntry.toSupplierLink(supplier), LinkEntry.toDiscoveryLink(via), attr, average, count);
            case REVIEW:
                return (T) new ReviewMedia(LinkEntry.toSupplierLink(supplier), LinkEntry.toDiscoveryLink(via), attr,
                        StringUtils.orEmpty(title), StringUtils.orEmpty(description), rating);
            default:
                return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already required the same runtime class, so this cast holds.
        if (!super.equals(o)) return false;
        MediaHolder<?> m = (MediaHolder<?>) o;
        return Objects.equals(id, m.id) && Objects.equals(src, m.src) && Objects.equals(title, m.title)
                && Objects.equals(description, m.description) && rating == m.rating && average == m.average && count == m.count;
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + Objects.hash(id, src, title, description, rating, average, count);
    }
}
