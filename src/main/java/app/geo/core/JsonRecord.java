package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "Response" object of a geocoding answer.
 */
class JsonRecord {
    /**
     * Gson fills this from the "View" array and leaves it null when the answer has none.
     */
    @SerializedName("View")
    List<JsonEntry> views;

    JsonRecord() {
    }
}
