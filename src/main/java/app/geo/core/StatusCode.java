package app.geo.core;

// Common status codes for return values
public enum StatusCode {
    ERROR,
    OK,
    CANCELED;

    /**
     * Returns a new array each time; changing it does not affect the enum.
     */
    public static StatusCode[] getAll() {
        return values().clone();
    }
}
