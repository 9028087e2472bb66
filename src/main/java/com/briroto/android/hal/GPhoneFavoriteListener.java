/*
 * Callback told, with the provider itself, when a favourites provider has its phone favourites
 * ready.
 */
package com.briroto.android.hal;

import com.briroto.android.core.GCommon;

public interface GPhoneFavoriteListener extends GCommon
{
    void phoneFavoritesReady(GPhoneFavoriteProvider provider);
}
