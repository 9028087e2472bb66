// Stand-in for HERE's Android SDK type com.here.android.mpa.search.DiscoveryResultPage.
package com.here.android.mpa.search;

import app.geo.core.Converter;
import app.geo.core.DiscoveryPage;
import app.geo.core.Factory;

import java.util.List;

/**
 * One page of discovery results, backed by the parsed DiscoveryPage.
 */
public class DiscoveryResultPage {
    static {
        DiscoveryPage.setFactories(new Factory<DiscoveryResultPage, DiscoveryPage>() {
            @Override
            public DiscoveryPage create(DiscoveryResultPage page) {
                return page.impl;
            }
        }, new Converter<DiscoveryResultPage, DiscoveryPage>() {
            @Override
            public DiscoveryResultPage convert(DiscoveryPage page) {
                return new DiscoveryResultPage(page);
            }
        });
    }

    private final DiscoveryPage impl;

    private DiscoveryResultPage(DiscoveryPage impl) {
        this.impl = impl;
    }

    public List<DiscoveryResult> getItems() {
        return impl.getResults();
    }

    public int getOffset() {
        return impl.getOffset();
    }

    /**
     * Null when the server named no next page.
     */
    public DiscoveryRequest getNextPageRequest() {
        return impl.getNextRequest();
    }

    public DiscoveryRequest getPreviousPageRequest() {
        return impl.getPreviousRequest();
    }
}
