// Stand-in for HERE's Android SDK type com.here.android.mpa.search.PlaceRequest.
package com.here.android.mpa.search;

import app.geo.core.Converter;
import app.geo.core.Factory;
import app.geo.core.PlaceFetchTask;

/**
 * Fetches one place by id, or by a lookup id within a source.
 */
public class PlaceRequest {
    static {
        PlaceFetchTask.setConverters(new Factory<PlaceRequest, PlaceFetchTask>() {
            @Override
            public PlaceFetchTask create(PlaceRequest request) {
                return request.impl;
            }
        }, new Converter<PlaceRequest, PlaceFetchTask>() {
            @Override
            public PlaceRequest convert(PlaceFetchTask task) {
                return new PlaceRequest(task);
            }
        });
    }

    private final PlaceFetchTask impl;

    private PlaceRequest(PlaceFetchTask impl) {
        this.impl = impl;
    }

    public PlaceRequest(String placeId) {
        this(new PlaceFetchTask(placeId));
    }

    public PlaceRequest(String lookupId, String lookupSource) {
        this(new PlaceFetchTask(lookupId, lookupSource));
    }

    public ErrorCode execute(ResultListener<Place> listener) {
        return impl.start(listener);
    }

    public boolean cancel() {
        return impl.stop();
    }
}
