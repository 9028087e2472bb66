package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * An invite to join a card.
 */
public interface GCardInvite extends GCommon
{
    public String getId();
    public long getCreatedTime();
    public GInvite getInvite();
    public GCardMemberDescriptor getInviter();
}
