package com.briroto.android.map;

import com.briroto.android.api.GCardMember;
import com.briroto.android.core.GCommon;
import com.briroto.android.core.GDrawable;

/**
 * GAvatarProvider provides avatar images for card members.
 */
public interface GAvatarProvider extends GCommon
{
    /**
     * Return the current avatar image for a specific {@link GCardMember}.
     *
     * @param   user    the member object in question
     *
     * @return  current avatar image as {@link GDrawable}
     */
    GDrawable getAvatar(GCardMember user);

    /**
     * Return a drawable that should be used in conjunction with the member's avatar to reflect their state.
     *
     * @param   user        the member object in question
     * @param   ticketState the state of the member's ticket
     *
     * @return  state drawable for use on the map
     */
    GDrawable getMemberStateDrawable(GCardMember user, int ticketState);
}
