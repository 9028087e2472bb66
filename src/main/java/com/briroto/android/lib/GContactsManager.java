/*
 * Contact source aggregator: providers are registered with addProvider, refresh merges them, and
 * named person lists are served for search.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GInvite;
import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContactsProvider;

/**
 * Merges contacts from its providers into searchable person lists.
 */
public interface GContactsManager extends GCommon
{
    void start(GBriroto briroto);
    void stop();
    void setActive(boolean active);
    /**
     * Providers are added one at a time; no removal method exists.
     */
    void addProvider(GContactsProvider provider);
    void refresh();
    void clear();
    /**
     * Lookup and search results can be cleared apart from the full clear().
     */
    void clearLookup();
    void clearSearch();
    GPersonList getPersonList(String name, int sortOrder);
    /**
     * Takes a list earlier returned by getPersonList.
     */
    void abort(GPersonList personList);
    /**
     * The GEvent is a prepared event that is sent later through its send(briroto) call.
     */
    void findPeopleForInvites(GArray<GInvite> invites, GEvent event);
}
