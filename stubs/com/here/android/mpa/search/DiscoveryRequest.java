// Stand-in for HERE's Android SDK type com.here.android.mpa.search.DiscoveryRequest.
package com.here.android.mpa.search;

import app.geo.core.Converter;
import app.geo.core.DiscoverySearchTask;
import app.geo.core.Factory;

/**
 * A discovery search (or a further page of one).
 */
public class DiscoveryRequest {
    static {
        DiscoverySearchTask.setRequestFactory(new Factory<DiscoveryRequest, DiscoverySearchTask>() {
            @Override
            public DiscoverySearchTask create(DiscoveryRequest request) {
                return request.impl;
            }
        }, new Converter<DiscoveryRequest, DiscoverySearchTask>() {
            @Override
            public DiscoveryRequest convert(DiscoverySearchTask task) {
                return new DiscoveryRequest(task);
            }
        });
    }

    private final DiscoverySearchTask impl;

    private DiscoveryRequest(DiscoverySearchTask impl) {
        this.impl = impl;
    }

    public ErrorCode execute(ResultListener<DiscoveryResultPage> listener) {
        return impl.start(listener);
    }

    public boolean cancel() {
        return impl.stop();
    }
}
