package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.Media;

import java.util.Objects;

/**
 * The parts every media item of a place has, as read from JSON: attribution, supplier, the source
 * it came through and its language. The kind is fixed by the subclass or by the page holding it.
 */
class MediaBase<T extends Media> {
    /**
     * Transient, so Gson never fills it; it stays null unless the constructor sets it, and then
     * the page's kind decides.
     */
    transient Media.Type type;
    @SerializedName("attribution")
    String attribution;
    @SerializedName("supplier")
    LinkEntry supplier;
    @SerializedName("via")
    LinkEntry via;
    @SerializedName("language")
    String language;

    MediaBase() {
    }

    MediaBase(Media.Type type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // The exact class must match, so a MediaHolder never equals a plain MediaBase with the
        // same fields.
        if (o == null || o.getClass() != getClass()) return false;
        MediaBase<?> m = (MediaBase<?>) o;
        return type == m.type && Objects.equals(attribution, m.attribution) && Objects.equals(supplier, m.supplier)
                && Objects.equals(via, m.via) && Objects.equals(language, m.language);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, attribution, supplier, via, language);
    }
}
