package app.geo.core;

/**
 * Takes requests to be sent; RequestDispatcher is the implementation.
 */
public interface CacheStore {
    /**
     * A request that cannot be sent is reported as RequestException.
     */
    void send(Request request) throws RequestException;
}
