package com.briroto.android.hal;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GHandler;
import com.briroto.android.lib.GPhoneFavorite;

/**
 * The phone's favourite (starred) contacts with their numbers.
 */
public interface GPhoneFavoriteProvider extends GCommon
{
    /**
     * The listener is told through the provider it registered with.
     */
    void start(GPhoneFavoriteListener listener, GHandler handler);

    void stop();

    /**
     * Reloads the favourites; with force false a load already done is reported again as it is.
     */
    void refresh(boolean force);

    /**
     * The favourites from the last load.
     */
    GArray<GPhoneFavorite> getPhoneFavorites();
}
