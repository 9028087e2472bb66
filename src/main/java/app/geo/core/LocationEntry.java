/*
 * toLocation turns a parsed JSON location into an SDK Location: a coordinate from the position
 * array and an Address filled from named keys of the address map. A missing or short position
 * gives a null coordinate. A missing address map gives an empty Address, and a null entry gives
 * null. equals and hashCode compare the array by content.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.Location;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * A place's location as read from JSON: [lat, lon] position and address parts.
 */
class LocationEntry {
    @SerializedName("position")
    double[] position;
    @SerializedName("address")
    Map<String, String> address;

    static Location toLocation(LocationEntry entry) {
        if (entry == null) {
            return null;
        }
        // The position is read as [lat, lon]. For example, [52.5, 13.4] becomes
        // GeoCoordinate(52.5, 13.4). Values past the second are ignored, and a null or one-element
        // array gives a null coordinate.
        GeoCoordinate at = entry.position != null && entry.position.length >= 2 ? new GeoCoordinate(entry.position[0], entry.position[1]) : null;
        Address a = new Address();
        Map<String, String> p = entry.address;
        if (p != null) {
            // Any key missing from the map passes null to its setter. The state is read from
            // "stateCode", not "state".
            a.setText(p.get("text")).setHouseNumber(p.get("house")).setStreet(p.get("street")).setPostalCode(p.get("postalCode"))
                    .setDistrict(p.get("district")).setCity(p.get("city")).setCounty(p.get("county")).setState(p.get("stateCode"))
                    .setCountryName(p.get("country")).setCountryCode(p.get("countryCode"));
        }
        // A Location is returned even when both parts are empty: null coordinate, blank Address.
        return new Location(at, a);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationEntry)) return false;
        LocationEntry l = (LocationEntry) o;
        // Arrays.equals compares the position values, not the array identity, so entries parsed
        // separately from the same JSON are equal.
        return Arrays.equals(position, l.position) && Objects.equals(address, l.address);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes by content, which keeps it consistent with equals.
        return Arrays.hashCode(position) * 31 + Objects.hashCode(address);
    }
}
