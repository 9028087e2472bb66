package com.briroto.android.api;

/**
 * Searches places with the configured provider (GConfig.setPlacesProvider, source 1 with app_id and
 * app_code in "data"). Results arrive as event (16, 1) with the response, failures as (16, 2) with
 * the request.
 */
public interface GPlaceSearchEngine extends GEventSink
{
    /** False when the request is empty or no provider with credentials is configured. */
    public boolean search(GPlaceSearchRequest request);
    public void cancelSearch();
}
