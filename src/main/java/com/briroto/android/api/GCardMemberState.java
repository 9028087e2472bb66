package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * State of a card member.
 */
public interface GCardMemberState extends GCommon
{
}
