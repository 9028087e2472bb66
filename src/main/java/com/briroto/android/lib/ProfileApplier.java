package com.briroto.android.lib;

import com.briroto.android.api.GImage;
import com.briroto.android.api.GTicket;
import com.briroto.android.hal.Helpers;

/**
 * Applies the nickname and avatar a link carried to the self user, only where the user has
 * none yet.
 */
class ProfileApplier
{
    public void apply(GBrirotoPrivate briroto, String nickname, String avatarUrl)
    {
        GUserManagerPrivate users = briroto.getUserManagerPrivate();
        // With no user manager or no self user, nothing is applied.
        GUserPrivate self = (null == users) ? null : (GUserPrivate)users.getSelf();
        if (null == self)
        {
            return;
        }
        // A nickname the user already has is never overwritten.
        if (!Helpers.isEmpty(nickname) && Helpers.isEmpty(self.getNickname()))
        {
            users.modifyUser(self, Helpers.staticString("nickname"), nickname);
        }
        // The avatar is only queued as pending here, and only while the user's avatar is not yet
        // synced.
        if (!Helpers.isEmpty(avatarUrl) && !self.isAvatarSynced())
        {
            GImagePrivate image = new CachedImage(avatarUrl, null);
            GImageCache cache = briroto.getImageCache();
            if (null != cache)
            {
                image.attachCache(cache);
            }
            AvatarUploaderImpl.setPendingAvatar(briroto, image);
        }
    }

    /**
     * Sends a value of the self user's profile ("name", "avatar") as a row of each own active
     * ticket; tickets sent later carry it from the start.
     */
    static void send(GBrirotoPrivate briroto, String name, String value)
    {
        // Only active tickets get the row. A null value is sent as a JSON null, since
        // Primitive(String) maps null to a null value.
        for (GTicket ticket : briroto.getHistoryManager().getTickets())
        {
            if (ticket.isActive())
            {
                ticket.appendData(0, name, new Primitive(value));
            }
        }
    }
}
