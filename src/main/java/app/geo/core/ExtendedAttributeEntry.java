/*
 * Holds one extended attribute parsed from JSON and converts it to the SDK ExtendedAttribute, with
 * each part passed through StringUtils.orEmpty. The key comes from outside the JSON object.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.ExtendedAttribute;

import java.util.Objects;

/**
 * One extended attribute (opening hours, payment ...) as read from JSON; its key is the name it
 * is stored under.
 */
class ExtendedAttributeEntry {
    /**
     * Transient, so Gson neither fills nor writes it. setKey must be called with the stored name
     * after parsing, or the converted attribute gets StringUtils.orEmpty(null) as its key.
     */
    private transient String key;
    @SerializedName("label")
    String label;
    @SerializedName("text")
    String text;

    void setKey(String key) {
        this.key = key;
    }

    static ExtendedAttribute toExtendedAttribute(ExtendedAttributeEntry entry) {
        return entry == null ? null
                : new ExtendedAttribute(StringUtils.orEmpty(entry.key), StringUtils.orEmpty(entry.label), StringUtils.orEmpty(entry.text));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExtendedAttributeEntry)) return false;
        ExtendedAttributeEntry e = (ExtendedAttributeEntry) o;
        return Objects.equals(label, e.label) && Objects.equals(text, e.text);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, text);
    }
}
