package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The id a place has in another source, as read from JSON; more ids may follow in "values".
 */
class ReferenceEntry {
    @SerializedName("id")
    String id;
    @SerializedName("text")
    String text;
    @SerializedName("values")
    List<String> values;

    String getText() {
        // Falls back to the id, and to an empty string when that is null too.
        return text != null ? text : StringUtils.orEmpty(id);
    }

    List<String> getValues() {
        // The id comes first, then values in order, without nulls or duplicates. id "a" with
        // values [b, a, null] gives [a, b].
        List<String> list = new ArrayList<>();
        if (id != null) {
            list.add(id);
        }
        if (values != null) {
            for (String v : values) {
                if (v != null && !list.contains(v)) {
                    list.add(v);
                }
            }
        }
        return list;
    }
}
