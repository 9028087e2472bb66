package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Identity of a card member.
 */
public interface GCardMemberDescriptor extends GCommon
{
    public String getId();
    public String getCardId();
    public String getUserId();
}
