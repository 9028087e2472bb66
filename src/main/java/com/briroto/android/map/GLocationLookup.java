package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * GLocationLookup returns a location for a GUser.
 */
public interface GLocationLookup extends GCommon
{
    /**
     * Returns the location to use for the given user.
     *
     * @param user  user object whose location is being looked up
     *
     * @return  location for the provided user
     */
    GLocation getCorrectLocationForUser(GUser user);
}
