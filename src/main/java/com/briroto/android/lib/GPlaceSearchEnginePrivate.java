package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchEngine;
import com.briroto.android.api.GPlaceSearchRequest;

/**
 * Library side of the place search engine; search jobs report back here.
 */
public interface GPlaceSearchEnginePrivate extends GPlaceSearchEngine
{
    void start(GBrirotoPrivate briroto);
    void stop();
    /**
     * completed gets the whole response, failed only the request.
     */
    void completed(PlaceSearchResponse response);
    void failed(GPlaceSearchRequest request);
}
