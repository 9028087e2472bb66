package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Data rows changed on a ticket.
 */
public interface GDataEvent extends GCommon
{
    /**
     * Each row carries the id of the partner that added it.
     */
    public GArray<GDataRow> getProperties();
}
