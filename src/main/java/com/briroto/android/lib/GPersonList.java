package com.briroto.android.lib;

import com.briroto.android.api.GEventSink;
import com.briroto.android.core.GArray;

/**
 * People matching a name, sorted; raises the persons event (65539, 1) when a search completes.
 */
public interface GPersonList extends GEventSink
{
    /**
     * Name and sort order match the arguments of GContactsManager.getPersonList.
     */
    String getName();
    int getSortOrder();
    GArray<GPerson> getPeople();
}
