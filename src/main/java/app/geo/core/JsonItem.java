/*
 * Holds the Location part of a geocoding result and converts it to an SDK Location from the
 * display position and the Address map. Each address part is read in its string form and is empty
 * when absent.
 */
package app.geo.core;

import com.google.gson.annotations.SerializedName;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.search.Address;
import com.here.android.mpa.search.Location;

import java.util.List;
import java.util.Map;

/**
 * The "Location" of a geocoding result: its display position and address parts.
 */
class JsonItem {
    @SerializedName("LocationId")
    String locationId;
    @SerializedName("LocationType")
    String locationType;
    @SerializedName("DisplayPosition")
    JsonData displayPosition;
    @SerializedName("Address")
    Map<String, Object> address;

    JsonItem() {
    }

    Location toLocation() {
        // Without a DisplayPosition the Location gets a null coordinate.
        GeoCoordinate coordinate = displayPosition == null ? null : displayPosition.toCoordinate();
        Address a = new Address();
        // Without an Address map the Location carries a blank Address. part is never called in
        // that case, which matters because it reads the map without a null check.
        if (address != null) {
            // The Country part goes to the country code; the country name comes only from
            // AdditionalData below.
            a.setText(part("Label")).setHouseNumber(part("HouseNumber")).setStreet(part("Street"))
                    .setDistrict(part("District")).setCity(part("City")).setCounty(part("County"))
                    .setState(part("State")).setPostalCode(part("PostalCode")).setCountryCode(part("Country"));
            Object extra = address.get("AdditionalData");
            if (extra instanceof List) {
                for (Object o : (List<?>) extra) {
                    // AdditionalData is a list of key/value maps. When several of them have the
                    // key CountryName, the last value wins.
                    if (o instanceof Map && "CountryName".equals(((Map<?, ?>) o).get("key"))) {
                        a.setCountryName(String.valueOf(((Map<?, ?>) o).get("value")));
                    }
                }
            }
        }
        return new Location(coordinate, a);
    }

    private String part(String key) {
        Object v = address.get(key);
        return v == null ? "" : v.toString();
    }
}
