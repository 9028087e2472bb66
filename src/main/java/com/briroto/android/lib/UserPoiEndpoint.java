/*
 * Builds the request path for one point of interest of the self user. url() reads the self user's
 * id from the user manager on every call and appends users/<id>/pois/<poi id> with no query
 * string.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GBriroto;
import com.briroto.android.api.GPoi;

//-------------------------------------------------------------------------------------------------
class UserPoiEndpoint extends BaseApiRequest
{
    //---------------------------------------------------------------------------------------------
    // Public methods
    //---------------------------------------------------------------------------------------------
    public UserPoiEndpoint(GBriroto briroto, RequestListener callback, GPoi poi)
    {
        this.briroto = briroto;
        this.listener = callback;
        // This cast throws ClassCastException during construction, not later in url(), when the
        // poi is not a GPoiPrivate.
        this.poi = (GPoiPrivate)poi;
    }

    //---------------------------------------------------------------------------------------------
    // BaseApiRequest
    //---------------------------------------------------------------------------------------------
    @Override
    public boolean url(StringBuilder url)
    {
            // Get the user id
            String id = this.briroto.getUserManager().getSelf().getId();
            // Because the id is read on each call, a change of self user between two calls changes
            // the path.
            url.append("users/");
            url.append(id);
            url.append("/pois/");
            url.append(this.poi.getId());

            return false;
    }

    @Override
    public int methodType()
    {
        return 4;
    }

    //---------------------------------------------------------------------------------------------
    // Private data
    //---------------------------------------------------------------------------------------------
    private GBriroto briroto;
    private GPoiPrivate poi;
}
