/*
 * Setters for a chat message's id, author, contents, sequence id and creation time.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GChatMessage;

public interface GChatMessagePrivate extends GChatMessage 
{    
    public void setId(long id);
    public void setAuthor(String author);
    public void setContents(String contents);
    public void setSequenceId(long sequenceId);
    public void setCreatedTime(long createdTime);
}
