package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * A {"Latitude", "Longitude"} pair of a geocoding answer.
 */
class JsonData {
    /**
     * Missing keys leave the coordinate at 0,0.
     */
    @SerializedName("Latitude")
    double latitude;
    @SerializedName("Longitude")
    double longitude;

    JsonData() {
    }

    GeoCoordinate toCoordinate() {
        return new GeoCoordinate(latitude, longitude);
    }
}
