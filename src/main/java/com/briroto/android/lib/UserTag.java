/*
 * Tag for a user: the avatar is copied once at construction, while the name is read from the
 * user's nickname on each call.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GUser;

class UserTag extends AbstractUserTag
{
    private GUser user;

    //
    // Constructor
    //
    public UserTag(GUser inUser)
    {
        user = inUser;
        avatar = user.getAvatar();
    }

    //
    // GUserTag
    //
    public String getName()
    {
        return (user.getNickname());
    }
}
