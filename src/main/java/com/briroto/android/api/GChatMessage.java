/*
 * A persistable chat message with an id, a sequence id, an author, contents and a creation time,
 * plus a flag that marks agent messages.
 */
package com.briroto.android.api;

import com.briroto.android.core.GPersistable;

/**
 * A chat message.
 */
public interface GChatMessage extends GPersistable
{
    public long getId();
    public long getSequenceId();
    public String getAuthor();
    public String getContents();
    public long getCreatedTime();
    public boolean isAgent();
}
