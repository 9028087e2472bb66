/*
 * Setters for a card event's ids, times, kind, type and GPrimitive data payload, so internal code
 * can fill in an event one field at a time.
 */
package com.briroto.android.lib;

import com.briroto.android.api.GCardEvent;
import com.briroto.android.core.GPrimitive;

public interface GCardEventPrivate extends GCardEvent 
{
    public void setCardId(String cardId);
    public void setId(String id);
    public void setCardMemberId(String cardMemberId);
    public void setUserId(String userId);
    public void setCreatedTime(long createdTime);
    public void setLastModifiedTime(long lastModifiedTime);
    public void setKind(String kind);
    public void setType(String type);    
    public void setData(GPrimitive data);    
}
