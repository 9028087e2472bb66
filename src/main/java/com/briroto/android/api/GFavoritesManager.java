package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * Favorite tickets of the user.
 */
public interface GFavoritesManager extends GCommon
{
    public GArray<GTicket> getFavorites();
}
