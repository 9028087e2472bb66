package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GLocation;

/**
 * A user known to the SDK (self or someone sharing with us) and its tickets.
 */
public interface GUser extends GEventSink
{
    public String getId();
    public boolean isSelf();
    public String getNickname();
    public GImage getAvatar();
    public GLocation getLocation();
    public String getPrimaryColor();
    public String getSecondaryColor();
    public GArray<GTicket> getTickets();
    public GTicket getActive();
    /**
     * Separate from getActive; GUserManager.getStandaloneUsers is the list counterpart.
     */
    public GTicket getActiveStandalone();
    public GTicket findTicketByInviteCode(String code);
    public void stopWatching();
}
