/*
 * Pairs the raw items of one media page with the kind set by ofType, turns them into public media
 * objects and wraps them in a MediaCollectionPage. The kind is transient and is left out of equals
 * and hashCode.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.Media;
import com.here.android.mpa.search.MediaCollectionPage;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One page of a place's media of one kind, as read from JSON.
 */
class MediaPage<T extends Media> {
    @SerializedName("available")
    int available;
    @SerializedName("offset")
    int offset;
    @SerializedName("next")
    String next;
    @SerializedName("items")
    List<MediaHolder<T>> items;
    transient Media.Type type;

    /**
     * Sets the kind on this page itself and returns it, so a later getItems uses the latest kind.
     */
    MediaPage<T> ofType(Media.Type kind) {
        type = kind;
        return this;
    }

    /**
     * The items as public media objects; items of no known kind are left out.
     */
    List<T> getItems() {
        List<T> list = new ArrayList<>();
        if (items != null) {
            for (MediaHolder<T> holder : items) {
                // A null holder, or one whose toMedia gives null, is skipped, so the list can be
                // shorter than items.
                T media = holder == null ? null : holder.toMedia(type);
                if (media != null) {
                    list.add(media);
                }
            }
        }
        return list;
    }

    static <T extends Media> MediaCollectionPage<T> wrap(MediaPage<T> page) {
        if (page == null) {
            return null;
        }
        // The total is never below the item count: available 0 with 3 items gives 3, and available
        // 25 with 10 items gives 25.
        return new MediaCollectionPage<T>(page.getItems(), Math.max(page.available, page.items == null ? 0 : page.items.size()), page.offset);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaPage)) return false;
        MediaPage<?> p = (MediaPage<?>) o;
        return available == p.available && offset == p.offset && Objects.equals(next, p.next) && Objects.equals(items, p.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(available, offset, next, items);
    }
}
