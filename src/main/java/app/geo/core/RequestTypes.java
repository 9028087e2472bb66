package app.geo.core;

/**
 * What a search task asks the server for.
 */
public final class RequestTypes {
    private RequestTypes() {
    }

    public enum RequestType {
        /**
         * RequestTask sends any type without a case of its own to the discover paths.
         */
        DISCOVER, TEXT_AUTOSUGGEST, PLACE, PLACES_LOOKUP, REVERSE_GEOCODE
    }
}
