package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;

/**
 * GUserNameProvider supplies the name shown for a user on the map.
 */
public interface GUserNameProvider extends GCommon
{
    /**
     * Returns the display name for the given user.
     */
    String getUserName(GUser user);
}
