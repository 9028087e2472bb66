package app.geo.core;

/**
 * Maps a public object to the internal object behind it; the reverse of {@link Converter}.
 */
public interface Factory<Public, Internal> {
    /**
     * Returns the internal counterpart of the given public object.
     */
    Internal create(Public object);
}
