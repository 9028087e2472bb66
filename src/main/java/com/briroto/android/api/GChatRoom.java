/*
 * A named chat room that exposes its messages as a GArray, along with two sequence numbers: the
 * latest one and the last one read.
 */
package com.briroto.android.api;

import com.briroto.android.core.GArray;
import com.briroto.android.core.GCommon;

/**
 * A chat room and its messages.
 */
public interface GChatRoom extends GCommon
{
    public String getName();
    public long getSequenceNumber();
    public long getLastReadSequenceNumber();
    public GArray<GChatMessage> getChatMessages();
}
