// Stand-in for HERE's Android SDK type com.here.android.mpa.search.SupplierLink.
package com.here.android.mpa.search;

import app.geo.core.search.data.RequestCardTicketTask;

public class SupplierLink extends Link {
    public SupplierLink(RequestCardTicketTask task) {
        super(task);
    }

    @Override
    public String getTitle() {
        return task.getTitle();
    }

    public String getUrl() {
        return task.getUrl();
    }

    public String getId() {
        return task.getId();
    }

    public String getIconUrl() {
        return task.getIconUrl();
    }
}
