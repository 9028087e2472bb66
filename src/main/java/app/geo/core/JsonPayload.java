/*
 * The top-level Gson target of a reverse-geocoding answer; toMatches flattens its nested views and
 * results into one list.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Top of a reverse-geocoding answer: {"Response": {"View": [{"Result": [...]}]}}.
 */
class JsonPayload {
    @SerializedName("Response")
    JsonRecord response;

    JsonPayload() {
    }

    /**
     * Every result of every view, in answer order.
     */
    List<GeocodeMatch> toMatches() {
        List<GeocodeMatch> matches = new ArrayList<>();
        // A null response, view list, view, result list or result is skipped rather than causing a
        // failure, so a sparse answer yields fewer matches or none.
        if (response != null && response.views != null) {
            for (JsonEntry view : response.views) {
                if (view != null && view.results != null) {
                    for (JsonDocument doc : view.results) {
                        if (doc != null) {
                            matches.add(doc.toMatch());
                        }
                    }
                }
            }
        }
        return matches;
    }
}
