package com.briroto.android.map;

import com.briroto.android.api.GUser;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GLocation;

/**
 * Locks the map on a user: the region is the point of the user's current location.
 */
public class LockableItemUser implements GLockableItem
{
    /**
     * A null user is accepted; getMapRegion then returns null.
     */
    public LockableItemUser(GUser user)
    {
        _user = user;
    }

    @Override
    public GCommon getItem()
    {
        return _user;
    }

    /**
     * Null while the user has no location.
     */
    @Override
    public GMapRegion getMapRegion()
    {
        GLocation location = (null != _user) ? _user.getLocation() : null;
        if (null == location)
        {
            return null;
        }
        // Both corners are the current location: a zero-span box, read again on every call so it
        // follows the user.
        return new MapRegion(location.getLatitude(), location.getLongitude(), location.getLatitude(), location.getLongitude());
    }

    private GUser _user;
}
