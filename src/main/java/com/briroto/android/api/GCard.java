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
    public GArray<GCardObject> getObjects();
    /** Fetches the card with its members, invites and objects. */
    public boolean refresh();
    /** Acknowledges the card for our member, whose state the answer updates. */
    public boolean acknowledge();
    public boolean rename(String name);
    public boolean removeObject(GCardObject cardObject);
    public boolean deleteInvite(GCardInvite invite);
    public boolean startSharing(GCardTicket ticket);
    public boolean stopSharing();
    public boolean startRequesting(GCardTicket ticket);
    /** True when the request should be answered with a share from self. */
    public boolean shouldReply(GCardTicket request);
}
