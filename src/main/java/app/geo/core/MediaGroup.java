/*
 * Gathers a place's media pages by kind as Gson fills them, and hands each page out with its kind
 * set, so that its items can become public media objects. A page's kind field is transient, so
 * Gson never sets it. Each accessor therefore sets it through ofType on every call, on the same
 * page object and not on a copy.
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
 * The media of a place by kind, as read from JSON; each accessor gives the page with its kind set,
 * or null when the answer had none.
 */
class MediaGroup {
    @SerializedName("editorials")
    MediaPage<EditorialMedia> editorials;
    @SerializedName("images")
    MediaPage<ImageMedia> images;
    @SerializedName("ratings")
    MediaPage<RatingMedia> ratings;
    @SerializedName("reviews")
    MediaPage<ReviewMedia> reviews;

    MediaPage<EditorialMedia> editorial() {
        return editorials == null ? null : editorials.ofType(Media.Type.EDITORIAL);
    }

    MediaPage<ImageMedia> images() {
        return images == null ? null : images.ofType(Media.Type.IMAGE);
    }

    MediaPage<RatingMedia> ratings() {
        return ratings == null ? null : ratings.ofType(Media.Type.RATING);
    }

    MediaPage<ReviewMedia> reviews() {
        return reviews == null ? null : reviews.ofType(Media.Type.REVIEW);
    }

    /**
     * Only the four pages are compared, and MediaPage equality ignores the kind that was set, so
     * calling an accessor never changes whether two groups are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaGroup)) return false;
        MediaGroup g = (MediaGroup) o;
        return Objects.equals(editorials, g.editorials) && Objects.equals(images, g.images) && Objects.equals(ratings, g.ratings)
                && Objects.equals(reviews, g.reviews);
    }

    @Override
    public int hashCode() {
        return Objects.hash(editorials, images, ratings, reviews);
    }
}
