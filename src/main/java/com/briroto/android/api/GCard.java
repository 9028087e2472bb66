package com.briroto.android.api;

import com.briroto.android.core.GArray;

/**
 * A card: a group of members sharing and requesting tickets with each other.
 */
public interface GCard extends GEventSink
{
    public String getId();
    public String getTypeId();
    public String getName();
    public GArray<GCardMember> getMembers();
    public GCardMember getSelfMember();
    public GArray<GCardInvite> getInvites();
    public GCardActivity getActivity();
    public boolean startSharing(GCardTicket ticket);
    public boolean stopSharing();
    public boolean startRequesting(GCardTicket ticket);
    /** True when the request should be answered with a share from self. */
    public boolean shouldReply(GCardTicket request);
}
