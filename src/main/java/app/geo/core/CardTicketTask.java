package app.geo.core;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

/**
 * The location a search link refers to, as read from JSON: position and address parts.
 */
public class CardTicketTask {
    @SerializedName("position")
    double[] position;
    @SerializedName("address")
    Map<String, String> address;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != getClass()) return false;
        CardTicketTask t = (CardTicketTask) o;
        return Arrays.equals(position, t.position) && Objects.equals(address, t.address);
    }

    @Override
    public int hashCode() {
        // The array is hashed by content to agree with Arrays.equals. Its own hashCode would be
        // its identity.
        return Arrays.hashCode(position) * 31 + Objects.hashCode(address);
    }
}
