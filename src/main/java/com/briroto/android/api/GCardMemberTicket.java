package com.briroto.android.api;

import com.briroto.android.core.GCommon;

/**
 * Link between a card member and a card ticket.
 */
public interface GCardMemberTicket extends GCommon
{
}
