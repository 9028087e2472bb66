package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One "View" of a geocoding answer with its results.
 */
class JsonEntry {
    /**
     * Null when the view has no Result key.
     */
    @SerializedName("Result")
    List<JsonDocument> results;

    JsonEntry() {
    }
}
