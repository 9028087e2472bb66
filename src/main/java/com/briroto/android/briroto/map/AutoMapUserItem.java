/*
 * Pairs a user with a changeable active flag for the map user bar. The nickname is null when no
 * user is set, and for the self user it is replaced by a localized "me" label.
 */
package com.briroto.android.briroto.map;

import com.briroto.android.api.GUser;
import com.briroto.android.auto.R;
import com.briroto.android.briroto.G;

public class AutoMapUserItem
{
    private GUser user;
    private boolean active = false;

    public AutoMapUserItem(GUser user, boolean active)
    {
        this.user = user;
        this.active = active;
    }

    /**
     * Gets the nickname for this user.
     * @return the nickname, or the localized "me" label for the self user
     */
    public String getNickname()
    {
        String strRet = null;

        if (getUser() != null)
        {
            strRet = getUser().getNickname();
            if (getUser().isSelf())
            {
                // The self user's own nickname is read first and then overwritten here.
                strRet = G.get().getString(R.string.me);
            }
        }

        return strRet;
    }


    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public GUser getUser()
    {
        return user;
    }
}
