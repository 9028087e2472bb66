/*
 * Holds one geocoding match: its match level, per-field match quality scores and relevance, which
 * Gson maps under the names in the annotations, plus a location. Loading the class registers
 * GeocodeResult with ClassRegistry. toGeocodeResult turns a match into the platform GeocodeResult
 * through one static converter, so setConverter has to run before any non-null match is converted.
 * equals and hashCode both cover all four fields.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.search.GeocodeResult;
import com.here.android.mpa.search.Location;

import java.util.Map;

public class GeocodeMatch {
    /**
     * Shared by every instance and null until setConverter runs.
     */
    private static Converter<GeocodeResult, GeocodeMatch> converter;
    @SerializedName("MatchLevel")
    private String matchLevel;
    @SerializedName("MatchQuality")
    private Map<String, Float> matchQuality;
    @SerializedName("Relevance")
    private float relevance;
    private Location location = null;

    static {
        ClassRegistry.register(GeocodeResult.class);
    }

    /**
     * Replaces the converter used by all instances.
     */
    public static void setConverter(Factory<GeocodeResult, GeocodeMatch> factory, Converter<GeocodeResult, GeocodeMatch> cvt) {
        converter = cvt;
    }

    public String getMatchLevel() {
        return this.matchLevel;
    }

    public Map<String, Float> getMatchQuality() {
        return this.matchQuality;
    }

    public float getRelevance() {
        return this.relevance;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || GeocodeMatch.class != obj.getClass()) {
            return false;
        }
        GeocodeMatch that = (GeocodeMatch) obj;
        // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, unlike ==.
        if (Float.compare(that.relevance, this.relevance) != 0) {
            return false;
        }
        if (this.matchLevel != null ? !this.matchLevel.equals(that.matchLevel) : that.matchLevel != null) {
            return false;
        }
        if (this.matchQuality != null ? !this.matchQuality.equals(that.matchQuality) : that.matchQuality != null) {
            return false;
        }
        return this.location != null ? this.location.equals(that.location) : that.location == null;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier chain over the same four fields that equals compares, so
        // equal matches get equal hashes.
        int hashCode = this.relevance != 0.0f ? Float.floatToIntBits(this.relevance) : 0;
        int i = (((((hashCode * 31) + (this.matchLevel != null ? this.matchLevel.hashCode() : 0)) * 31) + (this.matchQuality != null ? this.matchQuality.hashCode() : 0)) * 31) + (this.location != null ? this.location.hashCode() : 0);
        return i;
    }

    static GeocodeResult toGeocodeResult(GeocodeMatch gcm) {
        if (gcm != null) {
            // A null match gives null without touching the converter.
            return converter.convert(gcm);
        }
        return null;
    }

    public void setRelevance(float v) {
        this.relevance = v;
    }

    public void setMatchLevel(String s) {
        this.matchLevel = s;
    }

    public void setMatchQuality(Map<String, Float> m) {
        this.matchQuality = m;
    }

    public Location getLocation() {
        return this.location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
