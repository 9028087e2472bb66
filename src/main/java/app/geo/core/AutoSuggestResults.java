/*
 * Holds the "results" array that Gson fills from an auto-suggest response and converts it on
 * demand into HERE AutoSuggest objects. Equality and hashing depend on that list alone.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.AutoSuggest;

import java.util.ArrayList;
import java.util.List;

class AutoSuggestResults {
    @SerializedName("results")
    private List<AutoSuggestItem> results = new ArrayList();

    public AutoSuggestResults() {
    }

    /**
     * Builds a new list on each call. Each item is converted by the AutoSuggestItem helper that
     * matches its type. Items whose type is not PLACE, SEARCH or QUERY are left out, so three
     * results with one of another type give a list of two.
     */
    public final List<AutoSuggest> getAutoSuggestions() {
        List<AutoSuggest> autoSuggestions = new ArrayList<>();
        Logger2.verbose("PlacesTextAutoSuggestionResult", "m_autoSuggestions size %d", this.results.size());
        if (!this.results.isEmpty()) {
            for (AutoSuggestItem result : this.results) {
                if (result.getType() == AutoSuggest.Type.PLACE) {
                    autoSuggestions.add(AutoSuggestItem.toPlace(result));
                } else if (result.getType() == AutoSuggest.Type.SEARCH) {
                    autoSuggestions.add(AutoSuggestItem.toSearch(result));
                } else if (result.getType() == AutoSuggest.Type.QUERY) {
                    autoSuggestions.add(AutoSuggestItem.toQuery(result));
                }
            }
        }
        return autoSuggestions;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal instances hash alike.
        return 31 + (this.results == null ? 0 : this.results.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (AutoSuggestResults.class != obj.getClass()) {
            return false;
        }
        AutoSuggestResults other = (AutoSuggestResults) obj;
        if (this.results == null) {
            if (other.results != null) {
                return false;
            }
        } else if (!this.results.equals(other.results)) {
            return false;
        }
        return true;
    }
}
