/*
 * Fetches the user's favorites list and passes the list, its version and the answer's server time
 * to the favorites manager.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

/**
 * Fetches the favorites list: GET users/self/favorites; the answer's response holds "version",
 * "time" and the list under "favorites".
 */
class FavoritesListEndpoint extends BaseRequest
{
    public FavoritesListEndpoint(GBrirotoPrivate briroto)
    {
        this.briroto = briroto;
    }

    @Override
    public boolean url(StringBuilder url)
    {
        url.append("users/self/favorites");
        return false;
    }

    @Override
    public int shouldAdd(GApiEndpoint endpoint)
    {
        // One list fetch is enough
        return (endpoint instanceof FavoritesListEndpoint) ? 4 : 0;
    }

    @Override
    public boolean process()
    {
        GPrimitive data = handler.getData();
        // A non-"ok" result or an answer with no data leaves the manager untouched and reports
        // failure.
        if (!handler.result.equals("ok") || (null == data))
        {
            return false;
        }
        GFavoritesManagerPrivate manager = (GFavoritesManagerPrivate)briroto.getFavoritesManager();
        // The time comes from the answer's envelope, not from the data object.
        manager.updateFavorites(data.get(Helpers.staticString("favorites")),
                data.getString(Helpers.staticString("version")), handler.time);
        return true;
    }

    private GBrirotoPrivate briroto;
}
