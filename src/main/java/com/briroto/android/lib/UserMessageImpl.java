/*
 * Pairs a user with a data row and returns both unchanged through the GUserMessage getters; the
 * references are stored as given, without null checks.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GDataRow;
import com.briroto.android.api.GUser;

/**
 * A data value pushed to a user.
 */
class UserMessageImpl implements GUserMessage
{
    public UserMessageImpl(GUser user, GDataRow data)
    {
        _user = user;
        _data = data;
    }

    @Override
    public GUser getUser()
    {
        return _user;
    }

    @Override
    public GDataRow getData()
    {
        return _data;
    }

    private GUser _user;
    private GDataRow _data;
}
