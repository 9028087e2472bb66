/*
 * Plain data holder for one chat message that also converts itself to and from a GPrimitive.
 * decode and encode use the same six keys, so encoding then decoding a message reproduces its
 * fields. The agent flag has no setter and changes only through decode.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GPrimitive;
import com.briroto.android.hal.Helpers;

class ChatMessage implements GChatMessagePrivate
{
    private String contents;
    private String author;
    private long messageId;
    private long createdTime;
    private long sequenceId;
    private boolean agent;

    /**
     * Only agent is set explicitly; the strings start null and the longs zero until decode or the
     * setters fill them.
     */
    public ChatMessage()
    {
        agent = false;
    }

    // encode/decode section

    @Override
    public void decode(GPrimitive jsonParent)
    {
        // Every field is overwritten from jsonParent, so decoding into an existing message
        // replaces all prior values, including agent.
        messageId   = jsonParent.getLong(Helpers.staticString("id"));
        author  = jsonParent.getString(Helpers.staticString("author"));
        createdTime = jsonParent.getLong(Helpers.staticString("created_time"));
        sequenceId  = jsonParent.getLong(Helpers.staticString("sequence_id"));
        contents    = jsonParent.getString(Helpers.staticString("contents"));
        agent       = jsonParent.getBool(Helpers.staticString("is_agent"));
    }

    @Override
    public void encode(GPrimitive jsonParent, int level)
    {
        // Each field is written under the key decode reads it from, e.g. messageId under "id" and
        // agent under "is_agent".
        jsonParent.put(Helpers.staticString("id"),          messageId);
        jsonParent.put(Helpers.staticString("author"),      author);
        jsonParent.put(Helpers.staticString("created_time"),    createdTime);
        jsonParent.put(Helpers.staticString("sequence_id"), sequenceId);
        jsonParent.put(Helpers.staticString("contents"),    contents);
        jsonParent.put(Helpers.staticString("is_agent"),    agent);
    }

    // GChatMessage methods section

    @Override
    public String getAuthor()
    {
        return author;
    }

    @Override
    public String getContents()
    {
        return contents;
    }

    @Override
    public long getCreatedTime()
    {
        return createdTime;
    }

    @Override
    public long getId()
    {
        // Returns the value read from "id", which is kept separate from the "sequence_id" value.
        return messageId;
    }

    @Override
    public long getSequenceId()
    {
        return sequenceId;
    }

    @Override
    public boolean isAgent()
    {
        return agent;
    }

    @Override
    public void setAuthor(String author)
    {
        this.author = author;
    }

    @Override
    public void setContents(String contents)
    {
        this.contents = contents;
    }

    @Override
    public void setCreatedTime(long createdTime)
    {
        this.createdTime = createdTime;
    }

    @Override
    public void setId(long messageId)
    {
        this.messageId = messageId;
    }

    @Override
    public void setSequenceId(long sequenceId)
    {
        this.sequenceId = sequenceId;
    }
}
