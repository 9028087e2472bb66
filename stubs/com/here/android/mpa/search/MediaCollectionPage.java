// Stand-in for HERE's Android SDK type com.here.android.mpa.search.MediaCollectionPage.
package com.here.android.mpa.search;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of media of one kind, with the total count the server has.
 */
public class MediaCollectionPage<T extends Media> {
    private final List<T> items;
    private final int availableCount;
    private final int offset;

    public MediaCollectionPage(List<T> items, int availableCount, int offset) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.availableCount = availableCount;
        this.offset = offset;
    }

    public List<T> getItems() {
        return new ArrayList<>(items);
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public int getOffset() {
        return offset;
    }
}
