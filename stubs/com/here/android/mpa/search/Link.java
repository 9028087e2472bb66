// Stand-in for HERE's Android SDK type com.here.android.mpa.search.Link.
package com.here.android.mpa.search;

import app.geo.core.search.data.RequestCardTicketTask;

/**
 * Base of the links a search answer carries; the link data lives in the wrapped task.
 */
public abstract class Link {
    protected final RequestCardTicketTask task;

    protected Link(RequestCardTicketTask task) {
        this.task = task;
    }

    public abstract String getTitle();
}
