/*
 * Pairs the results of a place search with the request that produced them, so a receiver can tell
 * which query the results answer; both are stored as given and only read back.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GPlaceSearchRequest;
import com.briroto.android.api.GPlaceSearchResult;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * The results of a place search together with the request they answer.
 */
public class PlaceSearchResponse implements GCommon
{
    public PlaceSearchResponse(GArray<GPlaceSearchResult> results, GPlaceSearchRequest request)
    {
        _results = results;
        _request = request;
    }

    public GArray<GPlaceSearchResult> getResults()
    {
        return _results;
    }

    public GPlaceSearchRequest getRequest()
    {
        return _request;
    }

    private GArray<GPlaceSearchResult> _results;
    private GPlaceSearchRequest _request;
}
