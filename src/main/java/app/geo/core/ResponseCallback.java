package app.geo.core;

/**
 * Told when a request has an answer (or has finally failed); read its status code and data.
 */
public interface ResponseCallback {
    /**
     * RequestTask uses this call only to stop waiting, then reads the status itself.
     */
    void onResponse(Request request);
}
