// Stand-in for HERE's Android SDK type com.here.android.mpa.search.DiscoveryLink.
package com.here.android.mpa.search;

import app.geo.core.search.data.RequestCardTicketTask;

public class DiscoveryLink extends Link {
    public DiscoveryLink(RequestCardTicketTask task) {
        super(task);
    }

    @Override
    public String getTitle() {
        return task.getTitle();
    }

    public String getUrl() {
        return task.getUrl();
    }
}
